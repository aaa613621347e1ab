/*
 * Three separate teacher status flags, each false unless set at construction.
 */
package com.rendavel.profile.model

data class ExcellentTeacherInfo(
    val excellentTeacher: Boolean = false,
    val isTopExcellentTeacher: Boolean = false,
    val isFullAttendanceExcellentTeacher: Boolean = false
)
