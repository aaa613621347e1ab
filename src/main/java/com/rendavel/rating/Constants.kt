package com.rendavel.rating

/**
 * 统计事件定义
 */
object Constants {
    /**
     * 订单列表统计事件ID
     */
    const val EVENT_ID_ORDER_LIST = "order_list"

    /**
     * 评分事件ID
     */
    const val EVENT_ID_RATING = "rating"

    /**
     * 评价老师事件ID
     */
    const val EVENT_ID_RATING_STUDENT = "rating_teacher"

    /**
     * 老师主页统计事件ID
     */
    const val EVENT_ID_TEACHER_HOMEPAGE = "teacher_homepage"

    /**
     * 老师简介统计事件ID
     */
    const val EVENT_ID_TEACHER_PROFILE = "teacher_profile"

    /**
     * 课表页面统计事件ID
     */
    const val EVENT_ID_SCHEDULE_PAGE = "Schedule_Kid_Page"

    /**
     * 异常记录统计事件ID
     */
    const val EVENT_ID_ABNORMAL_RECORDS = "Error_Record"
}
