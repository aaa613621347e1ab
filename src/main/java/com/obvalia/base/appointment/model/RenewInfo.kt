/*
 * Carries renewal popup data; the private constructor leaves parse as the only way to create one.
 */
package com.obvalia.base.appointment.model

import org.json.JSONObject

class RenewInfo private constructor(
    val renewpopup: Boolean,
    val leftnum: Int,
    val content: String?,
    val route: String?
) {
    companion object {
        fun parse(jsonObject: JSONObject): RenewInfo {
            val renewpopup = jsonObject.optBoolean("renewpopup")
            val leftnum = jsonObject.optInt("leftnum")
            // optString gives an empty string for a missing key, so parse never stores null in
            // content or route.
            val text = jsonObject.optString("text")
            val route = jsonObject.optString("route")
            return RenewInfo(renewpopup, leftnum, text, route)
        }
    }
}
