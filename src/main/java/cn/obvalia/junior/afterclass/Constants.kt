/*
 * Shared-preference keys and analytics event ids and tags, kept as compile-time constants so every
 * caller uses the same spelling of each.
 */
package cn.obvalia.junior.afterclass

object Constants {

    private const val K_SHARE_PREFERENCE_KEY_PREFIX = "junior_"
    /**
     * This key and the next one carry no prefix, unlike the badge key below.
     */
    const val K_SHARE_PREFERENCE_KEY_STUDY_DIARY_SHARE_CHECK_TIME = "study_diary_latest_check_time"
    const val K_SHARE_PREFERENCE_KEY_HAS_PLAY_STAR_COIN_VOICE = "hasPlayStarCoinVoice"

    /**
     * Joined at compile time into "junior_homepage_badge_prompt"; the prefix itself stays private
     * to this object.
     */
    const val K_SHARE_PREFERENCE_KEY_JUNIOR_BADGE_PROMPT =
        K_SHARE_PREFERENCE_KEY_PREFIX + "homepage_badge_prompt"

    const val EVENT_ID_JUNIOR_HOME = "Home_Kid_Page"

    const val EVENT_ID_AFTER_CLASS = "After_Class"

    const val EVENT_ID_CALL_REPLAY = "Call_Replay_Page"

    const val EVENT_TAG_PREVIEW = "课前预习点击"

    const val EVENT_TAG_PLAYBACK = "点击回放"

    const val EVENT_ID_TEACHER_PROFILE = "teacher_profile"
    const val EVENT_ID_APPOINTMENT = "my_reserve"
    const val EVENT_ID_RATING = "rating"
}
