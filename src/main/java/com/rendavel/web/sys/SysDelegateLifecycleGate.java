/*
 * Keeps one closed flag behind the gate's own monitor, so each guarded block either runs
 * completely before destroy or not at all, and the value-returning variants give back the caller's
 * fallback once closed.
 */
package com.rendavel.web.sys;

import com.rendavel.web.webkit.ValueCallback;

// Runs work only while the delegate has not been destroyed.
final class SysDelegateLifecycleGate {
    private boolean closed;

    /**
     * Blocks run while the lock is held; Java monitors are reentrant, so a block may call back
     * into the gate on the same thread.
     */
    synchronized boolean runIfActive(final Runnable block) {
        if (closed) return false;
        block.run();
        return true;
    }

    synchronized boolean runBooleanIfActive(final BooleanAction block, final boolean fallback) {
        return closed ? fallback : block.run();
    }

    synchronized <T> T runValueIfActive(final ValueAction<T> block, final T fallback) {
        return closed ? fallback : block.run();
    }

    synchronized boolean closeOnce(final Runnable close) {
        if (closed) return false;
        // Set before close runs, so anything the close step triggers already sees the gate as
        // closed.
        closed = true;
        close.run();
        return true;
    }

    /**
     * Returns true even for a null callback, since the gate was open.
     */
    synchronized boolean deliverValue(final ValueCallback callback, final Object value) {
        if (closed) return false;
        if (callback != null) {
            callback.onReceiveValue(value);
        }
        return true;
    }

    synchronized boolean isClosed() {
        return closed;
    }

    interface BooleanAction {
        boolean run();
    }

    interface ValueAction<T> {
        T run();
    }
}
