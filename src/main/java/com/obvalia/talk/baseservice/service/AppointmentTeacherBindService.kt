package com.obvalia.talk.baseservice.service

import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.account.image.MemberInfo

/**
 * 绑定老师
 */
interface AppointmentTeacherBindService : IProvider {

    /**
     * 注册绑定处理器
     */
    fun registerBinder(tag: Any, binder: (Long, MemberInfo, String) -> Unit)

    /**
     * 注销绑定处理器
     */
    fun unRegisterBinder(tag: Any)

    /**
     * 绑定老师
     * @param kid 绑定的kid
     * @param memberInfo 绑定的老师
     * @param from 来源
     */
    fun bindTeacher(kid: Long, memberInfo: MemberInfo, from: String)
}
