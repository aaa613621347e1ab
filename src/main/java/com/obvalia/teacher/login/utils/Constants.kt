/*
 * Holds fixed string names used by the login flow.
 */
package com.obvalia.teacher.login.utils

object Constants {

    /**
     * 登录输入手机号
     */
    const val READ_LOGIN_INPUT_PHONE = "reading_login"
    const val BEHAVIOR_LOG_NAME_LOGIN = "login"
}
