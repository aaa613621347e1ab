/*
 * Holds extra data for one lesson, parsed from a "recordlessons" entry; JuniorOrderListNew stores
 * it by lessonid and copies desc and poster onto matching orders.
 */
package cn.obvalia.junior.afterclass.order.model

import org.json.JSONObject

class JuniorOrderViceExtra(
    val stuid: Long,
    val teaid: Long,
    val lessonid: Long,
    val stamp: Long,
    val secid: Long,
    val roomid: Long,
    val kid: Long,
    val title: String,
    val desc: String,
    val poster: String
) {

    companion object{
        /**
         * Missing keys do not throw: numeric fields become 0 and string fields take optString's
         * default, so a missing lessonid stores the entry under 0.
         */
        fun parse(data: JSONObject): JuniorOrderViceExtra {
            val stuid = data.optLong("stuid")
            val teaid = data.optLong("teaid")
            val lessonid = data.optLong("lessonid")
            val stamp = data.optLong("stamp")
            val secid = data.optLong("secid")
            val roomid = data.optLong("roomid")
            val kid = data.optLong("kid")
            val title = data.optString("title")
            val desc = data.optString("desc")
            val poster = data.optString("poster")
            return JuniorOrderViceExtra(stuid,teaid,lessonid,stamp,secid,roomid,kid,title,desc,poster)
        }
    }

}
