/*
 * TeacherVideoStatusService is an ARouter provider contract that reports a member's video status
 * asynchronously as a Boolean and an Int.
 */
package com.obvalia.talk.baseui.service

import com.alibaba.android.arouter.facade.template.IProvider

interface TeacherVideoStatusService : IProvider {
    fun getTeacherVideoStatus(memberId: Long, callback: (Boolean, Int) -> Unit)
}
