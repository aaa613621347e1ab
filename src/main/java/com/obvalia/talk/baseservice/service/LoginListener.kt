package com.obvalia.talk.baseservice.service

/**
 * 登陆信息回调
 */
interface LoginListener {
    /**
     * 获取闪验的手机认证状态
     */
    fun getOpenLoginAuthStatusSuccess(code: Int, message: String?)

    /**
     * 登录失败 code 错误码 result 返回消息
     */
    fun loginFail(code: Int, result: String?)

    /**
     * 登录成功
     */
    fun onBindSuc()

    /**
     * 登录失败
     */
    fun onBindFail(message: String?)

    /**
     *关闭授权登陆页面
     */
    fun finishAuthActivity(code: Int, result: String?)
}
