package cn.obvalia.junior.appointment.studyplan.model

import com.obvalia.talk.baseservice.data.GsonParseData

/**
 * One fixed weekly class in the student's schedule table. The server's row carries the teacher's id;
 * name and avatar are filled in from the table's user list. Stamps are in seconds.
 */
data class StudyPlan(
        val schedule_id: Long = 0L,
        var schedulestamp: Long = 0L,
        val teaid: Long?,
        var name: String?,
        var avatar: String?,
        val title: String?,
        val gradekidtitle: String?,
        val weekly: Boolean = true,
        val closed_stamp: List<Long>?,
        val bt: Long? = null) : GsonParseData
