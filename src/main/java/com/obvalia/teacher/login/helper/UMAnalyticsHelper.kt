/*
 * Sends login-flow analytics events through the one shared instance from instance(). reportEvent
 * hands the event id and tag to the data module's onEvent.
 */
package com.obvalia.teacher.login.helper

import android.content.Context

/**
 * 登录相关数据上报
 */
class UMAnalyticsHelper private constructor() {

    companion object {
        private val umAnalyticsHelper = UMAnalyticsHelper()
        const val EVENT_LOGIN = "Register_Login_Page"

        const val EVENT_LOGIN_PAGE = "Login_Page"
        const val EVENT_REGISTER_PAGE = "Regist_Page"

        fun instance() = umAnalyticsHelper
    }

    fun reportEvent(context: Context?, id: String, tag: String) {
        // With a null context the event is dropped silently.
        if (context == null) {
            return
        }

        com.obvalia.data.UMAnalyticsHelper.onEvent(context, id, tag)
    }
}
