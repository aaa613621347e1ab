/*
 * Declares two callbacks for the hosting screen: one reports a chosen member and returns whether
 * to proceed.
 */
package cn.obvalia.junior.appointment.selectteacher.interfaces

import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.account.image.MemberInfo

/**
 * 用于点击事件的监听回调
 */
interface OnSelectedTeacherListener {

    /**
     * 立即安排回调
     *
     * @param selectedTeacher 当前选择的老师
     * @return true：跳转到立即安排 false：仅关闭弹框
     */
    fun onSelectedTeacher(selectedTeacher: MemberInfo?): Boolean


    /**
     * Reports a tapped teacher profile, possibly null, and returns nothing.
     */
    fun onClickTeacher(teacherInfo:ServicerProfile?)
}
