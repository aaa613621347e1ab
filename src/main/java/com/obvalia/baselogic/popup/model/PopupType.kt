/*
 * Defines the integer popup priorities, which lint checks to lie in 100..600. PopupManager sorts
 * by these values, so a lower number is shown earlier. Several names share a value, for example
 * 302, so those entries sort as equals and share one block entry.
 */
package com.obvalia.baselogic.popup.model

import androidx.annotation.IntRange
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * It is kept only in source and placed on Int parameters, so it adds a lint range check and no
 * runtime cost.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
@IntRange(from = 100, to = 600)
annotation class PopupType {
    companion object {
        /**
         * This is the lowest value, so the privacy policy popup is taken first from a queue
         * holding any other listed type.
         */
        const val POPUP_TYPE_PRIVACY_POLICY = 100
        const val POPUP_TYPE_SPLASH_ADVERTISE = 101

        const val POPUP_TYPE_REQUIRE_PERMISSION = 103
        const val POPUP_TYPE_DEVICE_LOW = 104
        const val POPUP_TYPE_TEACHER_HOMEPAGE_MESSAGE = 101
        const val POPUP_TYPE_TEACHER_HOMEPAGE_VIDEO_INTRO = 102

        const val POPUP_TYPE_ENTER_CLASSROOM = 200
        const val POPUP_TYPE_TEACHER_DISTRIBUTE = 201
        const val POPUP_TYPE_APPLY_FREE_TRIAL = 201

        const val POPUP_TYPE_TEACHER_ENTER_CLASSROOM = 202
        const val POPUP_TYPE_TEACHER_PREPARATION = 203
        const val POPUP_TYPE_TEACHER_PREPARATION_INITIATION = 204

        const val POPUP_TYPE_REWARD_GAIN = 301
        const val POPUP_TYPE_TEACHER_PREPARATION_TRAIN = 301

        const val POPUP_TYPE_BUY_COURSE_CERT = 302
        const val POPUP_TYPE_CHARITY_CERT = 302
        const val POPUP_TYPE_GAIN_BADGE = 302
        const val POPUP_TYPE_TEACHER_OFFICIAL_APPLY = 302
        const val POPUP_TYPE_STUDY_DIARY_SHARE = 302
        const val POPUP_TYPE_APP_UPDATE = 303
        const val POPUP_TYPE_AFTER_CLASS = 302
        const val POPUP_TYPE_TEACHER_GAIN_BADGE = 303
        const val POPUP_TYPE_APPOINTMENT = 304
        const val POPUP_TYPE_TASKCENTER = 305

        const val POPUP_TYPE_TEACHER_APP_UPDATE = 401
        const val POPUP_TYPE_TEACHER_REQUIRE_PERMISSION = 402
        const val POPUP_TYPE_TEACHER_TIME_ALERT = 403
        const val POPUP_TYPE_TEACHER_COMMIT_APP = 404

        const val POPUP_TYPE_HW_MAGIC_CLOSE = 405

        /**
         * Advertise at 500 sorts before the notice dialog at 501, even though it is declared after
         * it.
         */
        const val POPUP_TYPE_NOTICE_DLG = 501
        const val POPUP_TYPE_ADVERTISE = 500
    }
}
