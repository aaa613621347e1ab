/*
 * Declares the ARouter provider contract for managing a call session whose type callers cannot
 * see.
 */
package com.obvalia.talk.baseservice.service

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.utils.Event

/**
 * Sessions are typed as Any: getCurrentSession may return null, and isCallSessionStatusCalling
 * accepts any object.
 */
interface CallManagerService : IProvider {

    /**
     * 当前的session
     */
    fun getCurrentSession(): Any?

    /**
     * 跳转到新的会话界面
     */
    fun toNewCallActivity(activity: Activity?)

    /**
     * 处理会话中Event的消息
     */
    fun sessionUpdate(event: Event): Boolean

    /**
     * 关闭会话
     */
    fun closeSession()

    /**
     * 是否是正在呼叫中
     */
    fun isCallSessionStatusCalling(session: Any): Boolean

}
