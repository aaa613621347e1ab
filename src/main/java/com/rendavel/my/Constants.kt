/*
 * Holds shared compile-time string constants, event ids and preference keys, in a companion
 * object.
 */
package com.rendavel.my

class Constants {
    companion object {
        /**
         * Same string as UMMainAnalyticsHelper.EVENT_TOUCH_USERS.
         */
        const val EVENT_ID_TOUCH_USERS = "Touch_Users"
        const val EVENT_ID_MY_TAB = "my_tab"
        const val EVENT_ID_CHANGE_PRICE = "change_price"
        const val K_SHARE_PREFERENCE_KEY_JUNIOR_FIRST_POSTER_NOTICE = "first_poster_notice"
        const val K_SHARE_PREFERENCE_KEY_JUNIOR_SECOND_POSTER_NOTICE = "second_poster_notice"
    }
}
