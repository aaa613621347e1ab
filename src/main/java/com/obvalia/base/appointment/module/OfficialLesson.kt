package com.obvalia.base.appointment.module

import com.obvalia.account.image.MemberInfo
import com.obvalia.course.base.Course
import java.io.Serializable

/**
 * A booked lesson of an official small class: the lesson, its course, its teacher, when it starts
 * (seconds) and the summary the cancel prompt shows after the time.
 */
class OfficialLesson(
    val lessonId: Long,
    val courseId: Long,
    val startTime: Long,
    val title: String?,
    val summary: String,
    val course: Course?,
    val teacher: MemberInfo?
) : Serializable
