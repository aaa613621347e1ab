package com.rendavel.classroom.helper

/**
 * The one-minute lesson alert's manager, one per process; ClassRoomInitializer creates it when the
 * app starts. Nothing else in the app calls it, so it holds no more than its instance.
 */
class LessonOneMinuteAlertManager private constructor() {

    companion object {
        @Volatile
        private var instance: LessonOneMinuteAlertManager? = null

        @JvmStatic
        fun instance(): LessonOneMinuteAlertManager {
            return instance ?: synchronized(this) {
                instance ?: LessonOneMinuteAlertManager().also { instance = it }
            }
        }
    }
}
