/*
 * Shared string keys and values for the login module, all compile-time constants.
 */
package com.obvalia.junior_login.utils

object Constants {
    const val SUCCESS_TO_MAIN = "success_to_main"
    const val K_KEY_PHONE_NUMBER = "phonenumber"
    const val K_KEY_COUNTRY_CODE = "countrycode"
    const val BEHAVIOR_LOG_NAME_LOGIN = "login"
    const val READ_LOGIN_INPUT_PHONE: String = "reading_login"
}
