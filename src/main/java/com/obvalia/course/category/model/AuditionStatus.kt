package com.obvalia.course.category.model

import org.json.JSONObject

/**
 * The user's free trial (audition) state for junior class courses, the "info" of the audition
 * status reply; 0 is the state in which a trial can still be booked.
 */
class AuditionStatus {
    var status: Int = 0
        private set

    fun parse(json: JSONObject?): AuditionStatus {
        if (json != null) {
            status = json.optInt("status")
        }
        return this
    }
}
