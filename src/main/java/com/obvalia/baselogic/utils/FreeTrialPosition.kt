/*
 * Integer codes for the screens that open the free-trial page, plus an IntDef annotation that
 * limits annotated parameters to these eight values. FreeTrialUrlProvider turns each code into a
 * channel number for the trial URL.
 */
package com.obvalia.baselogic.utils

import androidx.annotation.IntDef

/// 试听入口
@IntDef(
    FreeTrialPosition.TEACHER_PROFILE,
    FreeTrialPosition.OFFICIAL_COURSE_DETAIL,
    FreeTrialPosition.COURSE_CATEGORY_DETAIL,
    FreeTrialPosition.MY_COURSE_PURCHASE_LIST,
    FreeTrialPosition.MY_COURSE_APPOINTMENT_LIST,
    FreeTrialPosition.KID_STUDENT_APPOINTMENT_HEADER,
    FreeTrialPosition.PAD_HOME_APPOINTMENT_LIST,
    FreeTrialPosition.KID_AFTER_CLASS_LIST
)
/**
 * The annotation can only be placed on parameters, and runtime retention keeps it visible through
 * reflection.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(
    AnnotationRetention.RUNTIME
)
annotation class FreeTrialPosition {
    companion object {
        const val TEACHER_PROFILE = 1;//老师详情
        const val OFFICIAL_COURSE_DETAIL = 2;//正课专区
        const val COURSE_CATEGORY_DETAIL = 3;//课程专区
        const val MY_COURSE_PURCHASE_LIST = 4;//家庭课程购买列表
        const val MY_COURSE_APPOINTMENT_LIST = 5;//家庭课程预约试听列表
        const val KID_STUDENT_APPOINTMENT_HEADER = 6;//课程预约顶部容器
        const val PAD_HOME_APPOINTMENT_LIST = 7;//课程预约列表
        const val KID_AFTER_CLASS_LIST = 8;//课后订单
    }
}
