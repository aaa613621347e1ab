/*
 * One time slot, with a mutable select flag and scheduleTime beside a fixed startstamp and peer.
 */
package cn.obvalia.junior.appointment.studyplan.model

import com.obvalia.talk.baseservice.data.GsonParseData

data class TeacherTimeItem(var select: Boolean, val startstamp: Long, var scheduleTime: Long, val peer: Long) : GsonParseData
