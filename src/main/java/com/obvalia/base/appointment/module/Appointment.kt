package com.obvalia.base.appointment.module

import java.io.Serializable

/**
 * One row of the booked-class list (/reserve/my): what kind of class it is, when it starts (seconds)
 * and the class itself, of the type its kind names (SingleClass, RecordLesson, OfficialLesson,
 * Lesson, Schedule, an AI classroom or a live-cast room's data). The pad list also adds rows of no
 * kind whose content is an Int that picks a placeholder card.
 */
class Appointment(
    val appointType: AppointType?,
    val startTime: Long,
    val content: Any?
) : Serializable {

    enum class AppointType {
        kSchedule,
        kOfficialClass,
        kCourseClass,
        kLiveCast,
        kSingleClass,
        kRecordLesson,
        kAiClass
    }

    /** The pad list reads the class under this name. */
    val data: Any?
        get() = content

    /** The pad list reads the start (seconds) under this name. */
    val stamp: Long
        get() = startTime

    /** The class, untyped: the live-cast service reads its room data from it. */
    fun getObject(): Any? = content
}
