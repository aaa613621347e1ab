/*
 * Limits annotated parameters, at source level only, to four Chinese-labelled profile origins.
 * Three of its strings are identical to those in ScheduleTableRefer; the fourth is the home page
 * teacher showcase.
 */
package com.obvalia.baselogic.constants

import androidx.annotation.StringDef

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.SOURCE)
@StringDef(
    ServiceProfileRefer.SELECT_TEACHER_FROM, ServiceProfileRefer.HOME_TEACHER,ServiceProfileRefer.FOLLOW_TEACHER_FROM,ServiceProfileRefer.OTHER
)
annotation class ServiceProfileRefer {
    companion object {
        const val SELECT_TEACHER_FROM = "选择老师列表"
        const val HOME_TEACHER = "首页教师风采"
        const val FOLLOW_TEACHER_FROM = "关注老师列表"
        const val OTHER = "其他"
    }
}
