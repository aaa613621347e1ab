/*
 * Holds total and remaining lesson counts, plus a route and button text.
 */
package cn.obvalia.junior.afterclass.order.model

import org.json.JSONObject

class LessonInfo (
        val totalnum: Int,
        val leftnum: Int,
        val route: String?,
        val button: String?
){
    companion object {
        fun parse(jsonObject: JSONObject): LessonInfo {
            val totalnum = jsonObject.optInt("totalnum")
            val leftnum = jsonObject.optInt("leftnum")
            // optString returns a string rather than null for missing keys, so parse never sets
            // route or button to null.
            val route = jsonObject.optString("route")
            val button = jsonObject.optString("button")
            return LessonInfo(totalnum, leftnum, route, button)
        }
    }
}
