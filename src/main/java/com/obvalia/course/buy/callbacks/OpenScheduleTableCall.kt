package com.obvalia.course.buy.callbacks

import com.obvalia.baselogic.appointment.OtherScheduleTableOption

/**
 * 回调跳转至日历页面
 */
interface OpenScheduleTableCall {
    /**
     *
     * @param otherScheduleTableOption 预约日历的跳转参数
     */
    fun openScheduleTableCallListener(otherScheduleTableOption: OtherScheduleTableOption)
}
