/*
 * Models each login outcome a screen may receive: a picture-code challenge, login or verification
 * success with JSON data, or an error.
 */
package com.obvalia.junior_login.data

import org.json.JSONObject

/**
 * Being sealed, a `when` over these subclasses can be exhaustive.
 */
sealed class LoginUIStates {
    data class ShowPictureCode(
        val needPictureCode: Boolean,
        val pictureCodeId: Long,
        val pictureCodeUrl: String,
        val vType: String?
    ) : LoginUIStates()

    data class LoginSuccess(val data: JSONObject? = null) : LoginUIStates()
    data class ReadingLoginSuccess(val needBindPhone: Boolean) : LoginUIStates()
    data class Error(val code: Int, val msg: String?) : LoginUIStates()
    data class CheckVerifyCodeSuccess(val data: JSONObject) : LoginUIStates()
}
