/*
 * Pairs a teacher profile with award minutes parsed from JSON.
 */
package com.rendavel.customer.model

import com.rendavel.profile.domain.ServicerProfile
import org.json.JSONObject

data class RecommendTeacher(
    val teacherInfo: ServicerProfile,
    val awardMins: Int
) {
    companion object {
        fun parse(data: JSONObject): RecommendTeacher? {
            return try {
                RecommendTeacher(
                    ServicerProfile().parseJson(data.getJSONObject("user_info").getJSONObject("info")),
                    data.optInt("award_mins")
                )
            } catch (e: Exception) {
                // A missing user_info or info object throws, so parse returns null; optInt gives 0
                // when award_mins is absent.
                null
            }
        }
    }
}
