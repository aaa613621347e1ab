/*
 * Holds one lesson record read from a JSON object, with ids for the lesson, course, teacher,
 * review, courseware, section and linked appointment, and is Serializable.
 */
package com.obvalia.base.appointment.module

import java.io.Serializable

import org.json.JSONObject

class RecordLesson(
    var lessonid: Long,
    val stamp: Long,//时间
    val kid: Long,
    val teaid: Long,
    val reviewid: Long,
    val coursewareid: Long,
    val secid: Long,//板块ID
    val idx: Int,//课程序号
    val title: String?,//课程标题
    val ctype: Long,
    val relatea: Long,//关联的appointID
    val reviewstatus: Int,//复习状态 0不可复习 1可复习
    val disp:Long
) : Serializable {

    companion object {
        fun parse(data: JSONObject): RecordLesson {
            // Each key is read with an opt getter, so a missing key gives 0 for numbers and an
            // empty string for the title instead of an error. The title is therefore never null
            // here.
            return RecordLesson(
                data.optLong("lessonid"),
                data.optLong("stamp"),
                data.optLong("kid"),
                data.optLong("teaid"),
                data.optLong("reviewid"),
                data.optLong("coursewareid"),
                data.optLong("secid"),
                data.optInt("idx"),
                data.optString("title"),
                data.optLong("ctype"),
                data.optLong("relatea"),
                data.optInt("reviewstatus"),
                data.optLong("disp")
            )
        }
    }
}
