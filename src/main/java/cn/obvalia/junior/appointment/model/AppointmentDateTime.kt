package cn.obvalia.junior.appointment.model

import androidx.annotation.IntRange

/**
 * 预约时间
 */
data class AppointmentDateTime(@IntRange(
    from = 0,
    to = 23
) val hour: Int, val minute: Int)
