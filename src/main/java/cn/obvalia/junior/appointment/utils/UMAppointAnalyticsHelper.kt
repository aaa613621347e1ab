/*
 * Holds string keys for analytics on the appointment screens: kEvent constants are event
 * identifiers and kTag constants are label values, each commented with the screen action it marks.
 * Nothing is reported here, so which tag is sent with which event is decided by callers.
 */
package cn.obvalia.junior.appointment.utils

object UMAppointAnalyticsHelper {

    /**
     * The only constant here without a descriptive comment, and the only one in upper-case naming.
     */
    const val TIME_TABLE_EVENT_ID = "TimeTable"


    /**
     * 我的预约
     */
    const val kEventMyAppointment = "my_reserve"

    /**
     * 我的预约，下拉刷新
     */
    const val kTagMyAppointmentPullDownToRefresh = "下啦刷新一次"

    /**
     * 我的预约，分享
     */
    const val kTagMyAppointmentClickShare = "...内点击分享"

    /**
     * 我的预约，取消预约
     */
    const val kTagMyAppointmentClickCancel = "...内点击取消预约"

    /**
     * 我的预约，整条预约
     */
    const val kTagMyAppointmentClickItem = "点击整条预约"

    /**
     * 我的预约，直播进入
     */
    const val kTagMyAppointmentClickLiveCast = "直播课进入按钮点击"

    /**
     * 我的预约，绘本进入
     */
    const val kTagMyAppointmentClickOfficialClassIn = "绘本小班课进入点击"

    /**
     * 预约小班课
     */
    const val kEventOfficialClassSchedule = "Book_Mini_Class"

    /**
     * 预约小班课，取消预约，选择取消自动预约
     */
    const val kTagOfficialClassCancelAppointmentSelectUnAuto = "勾选<取消自动预约>"

    /**
     * 取消预约
     */
    const val kEventCancelReserve = "cancel_reserve"

    /**
     * 我的预约界面成功取消
     */
    const val kTagCancelReserveInMyReserve = "我的预约界面成功取消"

    /**
     * 6小时外成功取消预约
     */
    const val kTagCancelReserveBefore = "6小时外成功取消预约"

    /**
     * 6小时内成功取消预约
     */
    const val kTagCancelReserveAfter = "6小时内成功取消预约"


}
