/*
 * Turns a response's nested "ent" object into alert settings: a show flag, marquee text, alert
 * text and alert colour.
 */
package com.obvalia.base.appointment.module

import org.json.JSONObject

class ForbiddenTips(
    val needshowalert: Boolean,
    val textmarquee: String,
    val textalert: String,
    val textalertcolor: String
) {
    companion object {
        fun parse(jsonObject: JSONObject): ForbiddenTips? {
            try {
                // A missing "ent" makes the first read throw, so the catch returns null. Missing
                // keys inside "ent" give false or an empty string instead.
                jsonObject.optJSONObject("ent").let {
                    return ForbiddenTips(
                        it.optBoolean("needshowalert"),
                        it.optString("textmarquee"),
                        it.optString("textalert"),
                        it.optString("textalertcolor")

                    )
                }
            } catch (e: Exception) {
                return null
            }
        }
    }
}
