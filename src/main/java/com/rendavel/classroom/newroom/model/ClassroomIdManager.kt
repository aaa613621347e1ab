/*
 * Mutable holder of six Long identifiers for a classroom, each 0L by default; data-class equality
 * compares all six.
 */
package com.rendavel.classroom.newroom.model

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class ClassroomIdManager(
    var sectionId: Long = 0L,
    var sheetId: Long = 0L,
    var previewId: Long = 0L,
    var homeworkId: Long = 0L,
    var teacherUid: Long = 0L,
    var orderId: Long = 0L
)
