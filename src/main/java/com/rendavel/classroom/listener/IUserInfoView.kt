/*
 * Contract for a view that can supply the current member's info, possibly null.
 */
package com.rendavel.classroom.listener

import com.obvalia.account.image.MemberInfo

interface IUserInfoView {
    /**
     * 获取用户信息
     */
    fun getUserInfo(): MemberInfo?
}
