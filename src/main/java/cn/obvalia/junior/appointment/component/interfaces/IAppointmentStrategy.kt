/*
 * Declares the contract for starting course appointments: by an already selected course, by a
 * chosen teacher, as a single booking or as a study-plan booking, each run against a
 * FragmentActivity. It also has a setter for the teacher that an implementation keeps as current
 * state.
 */
package cn.obvalia.junior.appointment.component.interfaces

import androidx.fragment.app.FragmentActivity

import cn.obvalia.junior.appointment.model.SelectCourseContent

import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.account.image.MemberInfo
import com.obvalia.log.Param

interface IAppointmentStrategy {
    /**
     * 按已选课程约课
     */
    fun appointTheCourse(context: FragmentActivity, currentContent: SelectCourseContent)

    /**
     * 约指定老师的课
     */
    fun appointTheTeacher(context: FragmentActivity, profile: ServicerProfile)

    /**
     * 单次约课流程
     */
    fun singleAppointment(context: FragmentActivity)

    /**
     * 学习计划约课流程
     */
    fun fixAppointment(context: FragmentActivity, params: Param = Param())

    /**
     * 更换当前的老师对象
     */
    fun setCurrentTeacher(teacher: MemberInfo?)
}
