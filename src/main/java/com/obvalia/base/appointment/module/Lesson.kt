package com.obvalia.base.appointment.module

import com.obvalia.account.image.MemberInfo
import com.obvalia.course.base.Course
import java.io.Serializable

/**
 * A booked lesson of a teacher's own course class: the lesson, its course and the teacher
 * (servicer) who gives it.
 */
class Lesson(
    private val lessonId: Long,
    private val title: String?,
    private val course: Course?,
    private val servicer: MemberInfo?
) : Serializable {

    fun lessonId(): Long = lessonId

    fun title(): String? = title

    fun course(): Course? = course

    fun servicer(): MemberInfo? = servicer
}
