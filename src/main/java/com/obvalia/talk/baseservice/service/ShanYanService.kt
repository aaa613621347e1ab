package com.obvalia.talk.baseservice.service

import android.app.Activity
import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.alibaba.android.arouter.facade.template.IProvider

import java.lang.ref.WeakReference

/**
 * 闪验一键登录验证服务
 * <p>
 * 一键登录
 * 手机号确定，请求登录
 */
interface ShanYanService : IProvider {
   /**
    * 启动authCode登录
    */
   fun readingLogin(lifecycleOwner: LifecycleOwner?, authCode: String)

    /**
     *初始化权限
     */
    fun init(context: Context, id: String)

    /**
     * 终止授权页面
     */
    fun finishAuthActivity()

    /**
     * 初始化一键登录页面Ui
     */
    fun start(activity: WeakReference<Activity>, listener: LoginListener)


    /**
     * 测试使用判断usePreGetPhoneInfo是否调用成功
     * =0 表示没有预热或者超时
     * 1=预热
     */
    fun getPreGetPhoneInfoState(): Int

    /**
     * 获取手机号域名
     */
    fun  getPhoneInfo(phoneInfoListener: PhoneInfoListener)

    /**
     * 控制闪验登陆页面的方向
     */
    fun controlOrientation(activity: Activity)

    /**
     * 一键登录请求接口
     */
    fun OneKeyLoginTask(appId: String,accessToken:String)
}
