/*
 * Holds one selectable time slot, with its stamp pre-formatted as hours and minutes.
 */
package cn.obvalia.junior.appointment.model

import com.obvalia.utils.TimeUtil

/**
 * 开放的时间
 */
class OpenTime (val stamp: Long, val ishold: Boolean) {

    var formatTime: String? = TimeUtil.format(stamp,"HH:mm")

    var selected = false
}
