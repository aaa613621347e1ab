/*
 * Holds the destroyed flag shared by a delegate and its adapters, and runs each gated action while
 * holding its monitor, so an action and destroy never overlap and nothing gated runs once destroy
 * has started.
 */
package com.rendavel.web.x5;

import com.rendavel.web.webkit.ValueCallback;

// Runs actions only while the delegate has not been destroyed; all access is synchronized.
final class X5DelegateLifecycleGate {

    interface BooleanAction {
        boolean run();
    }

    interface ValueAction<T> {
        Object run();
    }

    private boolean destroyed;

    synchronized boolean runUnlessDestroyed(Runnable action) {
        if (destroyed) {
            return false;
        }
        action.run();
        return true;
    }

    synchronized boolean runBooleanUnlessDestroyed(BooleanAction action, boolean fallback) {
        if (destroyed) {
            return fallback;
        }
        return action.run();
    }

    /**
     * Returns the action's result as Object, so callers cast it; the fallback must fit that cast,
     * and every caller shown passes null.
     */
    synchronized Object runValueUnlessDestroyed(ValueAction action, Object fallback) {
        if (destroyed) {
            return fallback;
        }
        return action.run();
    }

    synchronized boolean destroyAndRun(Runnable cleanup) {
        if (destroyed) {
            return false;
        }
        // The flag is set before cleanup, so gated calls that cleanup triggers on this thread,
        // which the reentrant monitor lets in, see destroyed and are skipped; if cleanup throws,
        // the flag stays set.
        destroyed = true;
        cleanup.run();
        return true;
    }

    synchronized boolean deliverValueUnlessDestroyed(ValueCallback callback, Object value) {
        if (destroyed) {
            return false;
        }
        if (callback != null) {
            callback.onReceiveValue(value);
        }
        return true;
    }

    synchronized boolean isDestroyed() {
        return destroyed;
    }
}
