/*
 * Pairs one teacher profile with three server flags, built per result row by TeacherFilterList.
 */
package cn.obvalia.junior.appointment.selectteacher.model

import com.rendavel.profile.domain.ServicerProfile

data class FilterableTeacher(
    val userInfo: ServicerProfile,//老师信息
    val isFollowed: Boolean,//是否合作过
    val isPreferred: Boolean,//后端返回是否是指定老师
    val isDefault: Boolean
)
