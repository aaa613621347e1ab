/*
 * Limits annotated parameters, at source level only, to four Chinese-labelled origins of the
 * schedule table: the teacher selection list, the teacher profile, the followed teachers list, or
 * other.
 */
package com.obvalia.baselogic.constants

import androidx.annotation.StringDef

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.SOURCE)
@StringDef(
    ScheduleTableRefer.SELECT_TEACHER_FROM, ScheduleTableRefer.TEACHER_PROFILE, ScheduleTableRefer.FOLLOW_TEACHER_FROM,ScheduleTableRefer.OTHER
)
annotation class ScheduleTableRefer {
    companion object {
        const val SELECT_TEACHER_FROM = "选择老师列表"
        const val TEACHER_PROFILE = "教师详情页"
        const val FOLLOW_TEACHER_FROM = "关注老师列表"
        const val OTHER = "其他"
    }
}
