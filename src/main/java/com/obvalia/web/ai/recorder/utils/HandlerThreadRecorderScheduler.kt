/*
 * Runs posted and delayed work on its own HandlerThread, which starts at construction. After
 * release it refuses new work, drops queued work and lets the thread quit.
 */
package com.obvalia.web.ai.recorder.utils

import android.os.Handler
import android.os.HandlerThread

class HandlerThreadRecorderScheduler(threadName: String) : RecorderTimeoutGate.Scheduler {

    private val handlerThread = HandlerThread(threadName).also { it.start() }
    private val handler = Handler(handlerThread.looper)

    /**
     * Read and set only under the instance lock; once true, post and postDelayed return false
     * without queuing anything.
     */
    private var released = false

    @Synchronized
    fun post(action: Runnable): Boolean {
        return !released && handler.post(action)
    }

    @Synchronized
    override fun postDelayed(action: Runnable, delayMillis: Long): Boolean {
        return !released && handler.postDelayed(action, delayMillis)
    }

    @Synchronized
    override fun removeCallbacks(action: Runnable) {
        if (!released) {
            handler.removeCallbacks(action)
        }
    }

    @Synchronized
    override fun release() {
        if (released) {
            return
        }
        released = true
        // A null token removes every pending callback and message, including any queued timeout or
        // conversion job.
        handler.removeCallbacksAndMessages(null)
        handlerThread.quitSafely()
    }
}
