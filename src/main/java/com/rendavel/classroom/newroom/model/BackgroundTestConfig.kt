/*
 * Immutable settings for a background check: a flag, two integer timings and a stamp, all false or
 * zero by default.
 */
package com.rendavel.classroom.newroom.model

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
data class BackgroundTestConfig(
    val check: Boolean = false,
    val firstCheckTime: Int = 0,
    val checkDuration: Int = 0,
    val stamp: Long = 0L
)
