/*
 * Synchronized single slot for the callback awaiting a recording's final result; take() returns it
 * and empties the slot, so the callback is delivered at most once.
 */
package com.obvalia.web.ai.recorder

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class RecorderTerminalCallbackGate<T> {
    private var callback: T? = null

    @Synchronized
    fun replace(callback: T?) {
        this.callback = callback
    }

    @Synchronized
    fun hasCallback(): Boolean = callback != null

    @Synchronized
    fun take(): T? = callback.also {
        callback = null
    }

    @Synchronized
    fun clear() {
        callback = null
    }
}
