/*
 * Pairs a score with a times count, and neither field has a default.
 */
package com.rendavel.profile.model

data class TeacherComment(
    val score: Double,
    val times: Int
)
