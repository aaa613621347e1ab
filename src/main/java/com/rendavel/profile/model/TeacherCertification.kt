package com.rendavel.profile.model

import org.json.JSONObject

/**
 * A certificate a teacher has had approved ("/teacherapi/teacherapply/certification/getbystatus"):
 * the picture of it that the profile shows.
 */
data class TeacherCertification(val id: Long, val pictureUrl: String?) {
    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): TeacherCertification =
            TeacherCertification(json.optLong("id"), json.optString("picture_url"))
    }
}

/** The review status a certificate is asked for by. */
enum class TeacherCertificationStatus(val value: Int) {
    SUCCESS(1)
}
