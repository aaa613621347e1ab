package com.obvalia.live.audience.player;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a reconnect again after a drop, waiting longer each time (2, 4, 8 ... up to 30 seconds)
 * until cancel ends the cycle.
 */
class RetryLogic {
    private static final long FIRST_DELAY_MS = 2000;
    private static final long MAX_DELAY_MS = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long nextDelay = FIRST_DELAY_MS;
    private Runnable pending;

    void retry(Runnable task) {
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        pending = task;
        handler.postDelayed(task, nextDelay);
        nextDelay = Math.min(nextDelay * 2, MAX_DELAY_MS);
    }

    void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
        nextDelay = FIRST_DELAY_MS;
    }
}
