/*
 * Declares the login and account operations used by the login screens: auth-code login, password
 * login, registration, verification-code requests and checks, password reset, and email variants
 * of these. Every method returns Unit and takes an AccountTaskCallbackExpanded named result. Any
 * outcome must therefore come back through that callback, not as a return value. Most inputs are
 * nullable strings, so implementations must cope with missing values.
 */
package com.obvalia.junior_login.data

import com.obvalia.account.UserRegisterFields
import com.obvalia.account.callback.AccountTaskCallbackExpanded
import com.obvalia.account.entity.KVerifyCodeType

/**
 * LoginDataStoreImpl is the implementation shown, and LoginDIGraph.createLoginDataStoreDataStore
 * returns it.
 */
interface LoginDataStoreDataStore {

    //授权码登录
    fun readingLogin(authCode: String?, result: AccountTaskCallbackExpanded)

    // 密码登录
    fun passwordLoginTask(countryCode: String?, phone: String?, password: String?, isSavedAccount: Boolean, result: AccountTaskCallbackExpanded)

    // 注册登录
    fun registerLogin(data: UserRegisterFields, result: AccountTaskCallbackExpanded)

    //发送验证码 注册用
    fun getRegisterVerifyCode(countryCode: String?, phone: String?, pictureCodeId: Long?, pictureCode: String?, result: AccountTaskCallbackExpanded)

    // 手机验证码注册登录
    fun loginRegister(registerData: UserRegisterFields, result: AccountTaskCallbackExpanded)

    // 验证码登录（整合注册功能在一起）
    fun phoneVCodeLoginTask(countryCode: String?, phone: String?, verifyCode: String?, vtype: String?, result: AccountTaskCallbackExpanded)

    //手机验证码验证
    fun checkRegisterVCode(countryCode: String?, phone: String?, verifyCode: String?, result: AccountTaskCallbackExpanded)

    //获取验证码
    fun getVerifyCode(countryCode: String?, phone: String?, type: KVerifyCodeType?, pictureCodeId: Long?, pictureCode: String?, result: AccountTaskCallbackExpanded)

    //验证验证码
    fun checkVerifyCode(countryCode: String?, phone: String?, verifyCode: String?, type: KVerifyCodeType?, result: AccountTaskCallbackExpanded)

    //新密码
    fun setNewFassword(countryCode: String?, phone: String?, verifyCode: String?, password: String?, result: AccountTaskCallbackExpanded)

    // 邮箱验证码注册登录
    fun emailVCodeLoginTask(email: String?, verifyCode: String?, vtype: String?, result: AccountTaskCallbackExpanded)

    //邮箱发送验证码
    fun getEmailVerifyCode(email: String?, pictureCodeId: Long?, pictureCode: String?, result: AccountTaskCallbackExpanded)

}
