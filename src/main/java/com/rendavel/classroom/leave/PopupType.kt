/*
 * Lists the popup alerttype codes as Int constants. As a source-retained IntDef, it lets lint
 * check value parameters annotated with it against the listed values.
 */
package com.rendavel.classroom.leave

import androidx.annotation.IntDef

@IntDef(PopupType.POPUP_TYPE_TRIAL,
        PopupType.POPUP_TYPE_RATING,
        PopupType.POPUP_TYPE_HIGHLIGHT,
        PopupType.POPUP_TYPE_ADVERTISE,
        PopupType.POPUP_TYPE_FINISH_CLASS,
        PopupType.POPUP_TYPE_CLASS_GIFT)
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.SOURCE)
annotation class PopupType {
    /**
     * Each constant is a possible popupType value. FINISH_CLASS is 7 and CLASS_GIFT is 6, so the
     * declaration order is not numeric order.
     */
    companion object {
        const val POPUP_TYPE_TRIAL = 1
        const val POPUP_TYPE_RATING = 2
        const val POPUP_TYPE_HIGHLIGHT = 3
        const val POPUP_TYPE_TEACHER_POSTER = 4
        const val POPUP_TYPE_ADVERTISE = 5
        const val POPUP_TYPE_FINISH_CLASS = 7
        const val POPUP_TYPE_CLASS_GIFT = 6
    }
}
