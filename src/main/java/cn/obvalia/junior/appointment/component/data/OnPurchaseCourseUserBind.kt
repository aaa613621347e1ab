package cn.obvalia.junior.appointment.component.data

import com.obvalia.account.image.MemberInfo

/**
 * 约课下单之后，绑定用户的回调
 */
interface OnPurchaseCourseUserBind {

    /**
     * 绑定回调
     * @param kid 课程id
     * @param memberInfo 用户信息
     * @param from 绑定的来源
     */
    fun onBindFrom(kid: Long, memberInfo: MemberInfo, from: String)
}
