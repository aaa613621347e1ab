/*
 * Holds one schedule entry and builds a list of them from a response object: parse walks the
 * "classroominfos" array under "ent" and maps each element's keys onto the constructor in order.
 */
package cn.obvalia.junior.appointment.model

import org.json.JSONObject

class ViceCourseSchedule(
    val lessonid: Long,
    val secid: Long?,
    val stamp: Long,//当前时间戳
    val kid: Long,
    val teaid: Long?,
    val coursewareid: Long,
    val reviewid: Long,
    val title: String,
    val reviewstatus: Int?,
    val idx: Int?,
    /**
     * tag相关
     */
    val ctype: Int?,
    val relatea: Int?,
    val disp: Int?,
    val ltype: Int?
) {
    companion object {
        fun parse(jsonObject: JSONObject): MutableList<ViceCourseSchedule> {
            val scheduleList = mutableListOf<ViceCourseSchedule>()
            // A missing "ent" or "classroominfos" leaves course null, so the let block is skipped
            // and an empty list is returned.
            val course = jsonObject.optJSONObject("ent")?.optJSONArray("classroominfos")
            course?.let {
                for (i in 0 until it.length()) {
                    val jsonObject = it.optJSONObject(i)
                    // The opt getters fill in defaults for absent keys, 0 for numbers and an empty
                    // string for title, so the nullable fields never receive null from this path.
                    scheduleList.add(
                        ViceCourseSchedule(
                            jsonObject.optLong("lessonid"),
                            jsonObject.optLong("secid"),
                            jsonObject.optLong("stamp"),
                            jsonObject.optLong("kid"),
                            jsonObject.optLong("teaid"),
                            jsonObject.optLong("coursewareid"),
                            jsonObject.optLong("reviewid"),
                            jsonObject.optString("title"),
                            jsonObject.optInt("reviewstatus"),
                            jsonObject.optInt("idx"),
                            jsonObject.optInt("ctype"),
                            jsonObject.optInt("relatea"),
                            jsonObject.optInt("disp"),
                            jsonObject.optInt("ltype")
                        )
                    )
                }
            }
            return scheduleList
        }
    }

}
