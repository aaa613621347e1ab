/*
 * Holds string keys shared by the classroom module: analytics event ids and one shared preferences
 * key.
 */
package com.rendavel.classroom.constant

object Constants {
    const val EVENT_ID_CLASSROOM = "Mini_Classroom"
    const val EVENT_ID_PLAYBACK = "Call_Replay_Page"

    const val EVENT_ID_JUNIOR_HOMEPAGE = "Home_Kid_Page"
    const val EVENT_ID_TOUCH_USERS = "Touch_Users"

    /**
     * 是否默认开启视频开关
     */
    const val SHARE_PREFERENCE_KEY_CLASS_ROOM_VIDEO_DEFAULT_OPEN = "class_room_video_default_open"
}
