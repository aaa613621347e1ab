/*
 * Pairs a Long id with a non-null name.
 */
package com.rendavel.classroom.newroom.courseware

data class CoursewareFolderNode(
    val id: Long,
    val name: String
)
