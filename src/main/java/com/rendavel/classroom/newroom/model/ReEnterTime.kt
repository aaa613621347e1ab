/*
 * Process-wide counter that allows two re-entries until reset. doReEnter does not check the limit,
 * so callers test canReEnter first.
 */
package com.rendavel.classroom.newroom.model

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
object ReEnterTime {
    private var reEnterTimes = 0

    private const val MAX_REENTER_TIMES = 2

    fun canReEnter() : Boolean {
        return reEnterTimes < MAX_REENTER_TIMES
    }

    fun doReEnter(action: () -> Unit) {
        // The attempt is counted before action runs, even if action throws.
        reEnterTimes++
        action()
    }

    fun reset() {
        reEnterTimes = 0
    }
}
