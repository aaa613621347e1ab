package com.obvalia.baselogic.appointment

import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseservice.course.CourseType
import java.io.Serializable

/**
 * What the other-teacher schedule screen is opened for: the teacher (servicer) whose timetable it
 * shows and the course the booking is made under. Passed as the route extra "option".
 */
class OtherScheduleTableOption(@JvmField var servicer: MemberInfo?) : Serializable {
    @JvmField
    var courseType: CourseType? = null

    @JvmField
    var courseId: Long = 0

    /** The purchase behind the course; 0 when there is none, which hides the refund entry. */
    @JvmField
    var purchasedId: Long = 0

    /** Shown once in an alert when the screen opens; empty shows nothing. */
    @JvmField
    var alertMessage: String? = null

    @JvmField
    var fromType: Int = 0

    @JvmField
    var wordLessonId: Long = 0

    /** A local id for this booking attempt. */
    @JvmField
    var skuId: Long = 0

    /** The time range (seconds) and label of a course the booking is opened for; 0 and empty for none. */
    @JvmField
    var startTime: Long = 0

    @JvmField
    var endTime: Long = 0

    @JvmField
    var label: String? = null

    /** How the course is sold. */
    @JvmField
    var sellType: Int = 0

    /** The request number of the booking, the grade, the teacher and the schedule picked before. */
    @JvmField
    var requestNumber: Long = 0

    @JvmField
    var k12Grade: Int = 0

    @JvmField
    var teacherid: Long = 0

    @JvmField
    var scheduleId: Long = 0
}
