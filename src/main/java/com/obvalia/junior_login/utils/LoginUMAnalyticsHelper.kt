/*
 * Holds the string identifiers used for login analytics: three page event names and several groups
 * of parameter keys, marked by ordinal suffixes. The class only exposes compile-time constants and
 * does no work itself.
 */
package com.obvalia.junior_login.utils

/**
 * The private constructor and lack of instance members mean the constants are read through the
 * companion, as in LoginUMAnalyticsHelper.EVENT_LOGIN, with no object created.
 */
class LoginUMAnalyticsHelper private constructor() {
    companion object {
        /**
         * Event names. Nothing here ties any key below to a particular event.
         */
        const val EVENT_LOGIN = "Register_Login_Page"
        const val EVENT_LOGIN_PAGE = "Login_Page"
        const val EVENT_REGISTER_PAGE = "Regist_Page"

        /**
         * Every value in these groups is a distinct string, so editing one changes only that
         * reported key.
         */
        const val K_INPUT_PHONE_NUMBER_CODE_FIRST = "input_phone_number_first"
        const val K_CLICK_GET_VERIFY_CODE_FIRST = "click_get_verify_code_first"
        const val K_INPUT_VERIFY_CODE_FIRST = "input_verify_code_first"
        const val K_CLICK_LOGIN_SUCCESS_SECOND = "click_login_success_second"

        const val K_INPUT_PASSWORD = "input_password"
        const val K_CLICK_FORGET_PASSWORD = "click_forget_password"

        const val K_INPUT_PHONE_NUMBER_CODE_SECOND = "input_phone_number_second"
        const val K_CLICK_GET_VERIFY_CODE_SECOND = "click_get_verify_code_second"
        const val K_INPUT_VERIFY_CODE_SECOND = "input_verify_code_second"
        const val K_CLICK_REGISTER_SUCCESS = "click_register_success"

        const val K_INPUT_PHONE_NUMBER_THIRD = "input_phone_number_third"
        const val K_CLICK_GET_VERIFY_CODE_THIRD = "click_get_verify_code_third"
        const val K_INPUT_VERIFY_CODE_THIDR = "input_verify_code_third"
        const val K_INPUT_NEW_PASSWORD = "input_new_password"
        const val K_CLICK_CONFIRM = "click_confirm"

        const val K_INPUT_PHONE_NUMBER_FORTH = "input_phone_number_forth"
        const val K_CLICK_REGISTER_USER = "click_register_user"
        const val K_CLICK_LOGIN_SUCCESS_THIRD = "click_login_success_third"

        const val K_CLICK_LOGIN_VIA_PASSWORD = "click_login_via_password"


    }
}
