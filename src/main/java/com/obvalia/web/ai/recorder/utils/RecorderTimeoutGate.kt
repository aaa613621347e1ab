/*
 * Keeps at most one pending timeout action on a scheduler. Scheduling replaces an earlier one,
 * cancel removes it, and release stops future scheduling and releases the scheduler itself.
 */
package com.obvalia.web.ai.recorder.utils

class RecorderTimeoutGate(
    private val scheduler: Scheduler,
    private val timeoutAction: Runnable
) {
    interface Scheduler {
        fun postDelayed(action: Runnable, delayMillis: Long): Boolean
        fun removeCallbacks(action: Runnable)
        fun release()
    }

    private var released = false

    @Synchronized
    fun schedule(delayMillis: Long): Boolean {
        if (released) {
            return false
        }
        // Removing first makes a repeated schedule restart the countdown instead of queuing two
        // timeouts.
        scheduler.removeCallbacks(timeoutAction)
        return scheduler.postDelayed(timeoutAction, delayMillis)
    }

    @Synchronized
    fun cancel() {
        scheduler.removeCallbacks(timeoutAction)
    }

    @Synchronized
    fun release() {
        if (released) {
            return
        }
        released = true
        scheduler.removeCallbacks(timeoutAction)
        scheduler.release()
    }
}
