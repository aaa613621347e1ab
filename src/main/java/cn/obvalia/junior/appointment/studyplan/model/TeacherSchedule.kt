/*
 * Gson-parsed teacher entry with a nullable id, mutable name and avatar, and defaults of 0 and
 * false.
 */
package cn.obvalia.junior.appointment.studyplan.model

import com.obvalia.talk.baseservice.data.GsonParseData

data class TeacherSchedule(
        val Teaid: Long?,
        val Beginstamp: Long = 0,
        var name: String?,
        var avatar: String?,
        val checkalert: Boolean = false) : GsonParseData
