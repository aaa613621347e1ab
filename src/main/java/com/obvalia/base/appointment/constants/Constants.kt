/*
 * Holds string constants in a companion object, so callers read them as Constants.NAME without
 * creating an instance. They cover preference keys, event ids and behavior-log names.
 */
package com.obvalia.base.appointment.constants

class Constants {
    companion object {
        /**
         * Each const val is a compile-time string inlined at every use, so editing a value takes
         * effect only after the code that uses it is recompiled.
         */
        const val K_SHARE_PREFERENCE_KEY_OPEN_PARENT_CHECK = "open_parent_check"

        //预约老师
        const val EVENT_ID_RESERVE_TEACHER = "reserve_teacher"
        //我的课表 设置排班表
        const val EVENT_ID_SCHEDULE_TABLE_SET = "set_reserve_table"
        //设置可预约时间
        const val EVENT_ID_RESERVE_TIME_SET = "set_reserve_time"
        //老师的安排课
        const val EVENT_ID_TEACHER_APPOINTMENT_LIST = "appointment_list"
        //预约体验课按钮点击
        const val EVENT_ID_OFFICIAL_FREE_TRIAL_SCHEDULE = "Demo_Appoint_Page"
        const val EVENT_ID_APPOINTMENT = "my_reserve"

        /**
         * Values mix snake_case and capitalized forms, and each is kept exactly as written because
         * the string itself is the identifier.
         */
        const val EVENT_ID_TOUCH_USERS = "Touch_Users"

        //绑定学习计划
        const val EVENT_ID_BIND_STUDY_PLAN = "Bind_Study_Plan"
        //绑定今日推荐
        const val EVENT_ID_BIND_RECOMMEND = "Bind_Recommend"

        /// 是否显示排课提示
        const val K_SHARE_PREFERENCE_KEY_SHOW_SCHEDULE_TIP = "show_schedule_tip"

        /// 打开可预约时间
        const val BEHAVIOR_LOG_NAME_OPEN_MY_SCHEDULE_TIME = "open_schedule_time"
        /// 关闭可预约时间
        const val BEHAVIOR_LOG_NAME_CLOSE_MY_SCHEDULE_TIME = "close_schedule_time"
        /// 点击预约按钮
        const val BEHAVIOR_LOG_NAME_ROOM_ENTER_CLICK_RESERVE = "room_enter_click_reserve"
    }
}
