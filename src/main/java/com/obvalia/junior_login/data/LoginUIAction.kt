/*
 * Closed set of request actions, each a data class carrying the raw, possibly null form input for
 * one call, plus a field-less LoginSuccess signal.
 */
package com.obvalia.junior_login.data

import com.obvalia.account.UserRegisterFields
import com.obvalia.account.entity.KVerifyCodeType

/**
 * Sealed, so a when over these actions can be exhaustive without an else branch.
 */
sealed class LoginUIAction {

    /**
     * The code type here is a KVerifyCodeType, while the login actions below carry it as a plain
     * String vtype.
     */
    data class CheckVerifyCode(
        val countryCode: String?,
        val phone : String?,
        val verifyCode : String? ,
        val verifyCodeType: KVerifyCodeType?
    ) : LoginUIAction()

    /**
     * pictureCodeId and pictureCode appear together in all three code-request actions.
     */
    data class GetVerifyCode(
        val countryCode: String? ,
        val phone : String?,
        val type: KVerifyCodeType?,
        val pictureCodeId:Long?,
        val pictureCode:String?
    ) :LoginUIAction()

    data class GetEmailVerifyCode(
        val email: String?,
        val pictureCodeId:Long?,
        val pictureCode:String?
    ) :LoginUIAction()


    data class GetRegisterVerifyCode(
        val countryCode: String? ,
        val phone : String?,
        val pictureCodeId:Long?,
        val pictureCode:String?
    ) :LoginUIAction()


    data class SetNewPassword(
        val countryCode: String? ,
        val phone : String?,
        val verifyCode:String?,
        val password:String?
    ) :LoginUIAction()


    data class CheckRegisterVerifyCode(
        val countryCode: String? ,
        val phone : String?,
        val verifyCode:String?
    ) :LoginUIAction()


    /**
     * isSavedAccount is a non-null Boolean, unlike the nullable strings beside it.
     */
    data class PasswordLogin(val countryCode : String?,val phone:String?,val password:String?,val isSavedAccount:Boolean) : LoginUIAction()


    data class PhoneVerifyCodeLogin(val countryCode : String?, val phone:String?, val verifyCode: String?, val vtype: String?) : LoginUIAction()
    data class EmailVerifyCodeLogin( val email:String?, val verifyCode: String?, val vtype: String?) : LoginUIAction()

    data class ReadingLogin(val authCode:String?) : LoginUIAction()
    /**
     * data is non-null, unlike every field in the other actions.
     */
    data class RegisterLogin(val data: UserRegisterFields) : LoginUIAction()

    /**
     * A single object, so every use is the same instance and needs no fields.
     */
    object LoginSuccess : LoginUIAction()

}
