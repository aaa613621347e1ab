package com.obvalia.web;

import java.util.List;
import java.util.function.Consumer;

/**
 * Runs a web view's release steps once: each step on its own, so one that throws (told to the
 * failure handler) does not skip the others, and the final step last.
 */
final class WebViewReleaseGate {
    private boolean released;

    boolean releaseOnce(List<Runnable> steps, Runnable finalStep, Consumer<RuntimeException> onFailure) {
        synchronized (this) {
            if (released) {
                return false;
            }
            released = true;
        }
        for (Runnable step : steps) {
            run(step, onFailure);
        }
        run(finalStep, onFailure);
        return true;
    }

    private static void run(Runnable step, Consumer<RuntimeException> onFailure) {
        try {
            step.run();
        } catch (RuntimeException e) {
            onFailure.accept(e);
        }
    }
}
