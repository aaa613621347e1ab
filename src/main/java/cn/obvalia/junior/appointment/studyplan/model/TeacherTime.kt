/*
 * Pairs a start timestamp with a mutable list of TeacherTimeItem slots, parsed through
 * GsonParseData.
 */
package cn.obvalia.junior.appointment.studyplan.model

import com.obvalia.talk.baseservice.data.GsonParseData

import java.util.ArrayList

data class TeacherTime(val startexecstamp: Long, var items: ArrayList<TeacherTimeItem>) : GsonParseData
