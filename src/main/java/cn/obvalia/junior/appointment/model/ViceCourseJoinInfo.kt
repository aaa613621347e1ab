package cn.obvalia.junior.appointment.model

import org.json.JSONObject

/**
 * The vice course a student can join ("/kidapi/ugc/curriculm/record/lesson/canhold/get", under
 * ent.data): its section, course, poster, title and intro, and the open times (server seconds, kept here in
 * milliseconds).
 */
class ViceCourseJoinInfo(
    val secid: Long,
    val kid: Long,
    val poster: String,
    val title: String,
    val intro: String,
    val holdtimes: List<OpenTime>?,
) {
    companion object {
        /** Null when the reply carries no ent.data. */
        @JvmStatic
        fun parse(json: JSONObject?): ViceCourseJoinInfo? {
            val data = json?.optJSONObject("ent")?.optJSONObject("data") ?: return null
            val times = data.optJSONArray("holdtimes")?.let { array ->
                (0 until array.length()).mapNotNull { i ->
                    array.optJSONObject(i)?.let { OpenTime(it.optLong("stamp") * 1000L, it.optBoolean("ishold")) }
                }
            }
            return ViceCourseJoinInfo(data.optLong("secid"), data.optLong("kid"), data.optString("poster"), data.optString("title"),
                data.optString("intro"), times)
        }
    }
}
