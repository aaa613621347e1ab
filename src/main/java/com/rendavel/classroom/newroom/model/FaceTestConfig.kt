/*
 * Immutable face-test settings: a report flag, an interval in seconds and a start time, defaulting
 * to false and zero.
 */
package com.rendavel.classroom.newroom.model

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
data class FaceTestConfig(
    val report: Boolean = false,
    val timeInterValSeconds: Int = 0,
    val startTime: Long = 0L
)
