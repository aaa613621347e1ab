package com.obvalia.base.appointment.module

import com.obvalia.account.image.MemberInfo
import com.obvalia.course.base.Course
import com.obvalia.course.base.CoursePurchase
import com.obvalia.talk.baseservice.course.CourseType
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.utils.TimeUtil
import org.json.JSONObject
import java.io.Serializable

/**
 * One open time slot of a teacher's timetable, as the schedule lists return it. stamp is in
 * seconds.
 */
class Schedule : Serializable {
    /** The teacher who opened the slot. */
    var owner: Long = 0
        private set
    var stamp: Long = 0
        private set
    /** The user who holds the slot; 0 while it is free. */
    var occupy: Long = 0
        private set
    var courseId: Long = 0
        private set
    var lessonId: Long = 0
        private set
    var reserveType: ReserveType = ReserveType.kOrdinary
    /** The user who booked it here (set after a successful booking). */
    var userId: Long = 0
    var teacher: MemberInfo? = null
    /** The booker's profile (set with [userId] after a successful booking). */
    var servicerProfile: ServicerProfile? = null

    /*
     * A booked slot as the booked-class list shows it: what was bought for it, its course, the
     * lesson and reservation it stands for and the labels the row shows.
     */
    var purchase: CoursePurchase? = null
    var course: Course? = null
    var courseType: CourseType = CourseType.kOrdinary
    var classLessonId: Long = 0
    var reserveId: Long = 0
    var slotId: Long = 0
    var lessonTitle: String? = null
    var courseName: String? = null
    /** The official label's second wording. */
    var isAlternateLabel: Boolean = false

    fun parse(json: JSONObject): Schedule {
        owner = json.optLong("uid")
        stamp = json.optLong("stamp")
        occupy = json.optLong("occupy")
        courseId = json.optLong("kid")
        lessonId = json.optLong("lessonid")
        reserveType = ReserveType.fromValue(json.optInt("rtype"))
        return this
    }

    val ownerUid: Long
        get() = owner

    val teacherId: Long
        get() = owner

    val beginTime: Long
        get() = stamp

    /** Someone already holds the slot, so it can't be booked. */
    val isFull: Boolean
        get() = occupy != 0L

    val timeText: String
        get() = TimeUtil.getTimeStr(stamp * 1000, "HH:mm")
}
