/*
 * Holds the profile module's shared constants: the allowed range for a servicer's per-minute
 * price, shared-preference keys for the lesson-table first-show flag and the course channel value,
 * and event IDs for profile, photo, follower, student, tab and alias screens.
 */
package com.rendavel.profile.constants

/**
 * Constants used within profile
 */
class Constants {

    companion object {
        /**
         * The per-minute price must lie between 0.1 and 5.0 inclusive at both ends.
         */
        const val kServerPricePerMinuteMin = 0.1f
        const val kServerPricePerMinuteMax = 5.0f

        const val K_SHARE_PREFERENCE_KEY_SERVICER_PROFILE_FIRST_SHOW_LESSON_TABLE =
            "servicer_profile_lesson_table"

        const val K_SHARE_PREFERENCE_KEY_COURSE_CHANNEL_VALUE_FROM_SERVICER_PROFILE =
            "server_profile_course_channel"

        const val EVENT_ID_TEACHER_PROFILE = "teacher_profile"
        const val EVENT_ID_STUDENT_PROFILE = "customer_profile"
        const val EVENT_ID_TEACHER_PHOTO = "teacher_photos"
        const val EVENT_ID_STUDENT_PHOTO = "my_photo_customer"
        const val EVENT_ID_FOLLOWER = "My_Follower"
        const val EVENT_ID_TALKED_STUDENT = "Loyal_Student"
        const val EVENT_ID_TEACHER_TAB = "teacher_tab"
        const val EVENT_ID_ALIAS = "set_alias"
    }
}
