package com.obvalia.teacher.settings.model

import org.json.JSONObject

/** Kinds of certificate a teacher can hand in, by the number the server names each. */
enum class TeacherCertificationType(val value: Int) {
    TESOL(1),
    TEFL(2),
    TEACHING_LICENSE(3);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): TeacherCertificationType? = values().firstOrNull { it.value == value }
    }
}

/**
 * Review state of a certificate: pending (0), approved (1), refused (2); DEFAULT is a certificate
 * edited here and not sent yet.
 */
enum class TeacherCertificationStatus(val value: Int) {
    DEFAULT(-1),
    PADDING(0),
    SUCCESS(1),
    FAILED(2);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): TeacherCertificationStatus = values().firstOrNull { it.value == value } ?: DEFAULT
    }
}

/**
 * One certificate the teacher handed in: its kind ("type"), its number ("identify"), its picture
 * ("picture_url", as the profile's certificates name it) and its review state ("status").
 */
class TeacherCertification(
    val type: TeacherCertificationType?,
    val identify: String,
    val pictureUrl: String,
    val status: TeacherCertificationStatus
) {
    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): TeacherCertification = TeacherCertification(
            TeacherCertificationType.fromValue(json.optInt("type")),
            json.optString("identify"),
            json.optString("picture_url"),
            TeacherCertificationStatus.fromValue(json.optInt("status", -1))
        )
    }
}
