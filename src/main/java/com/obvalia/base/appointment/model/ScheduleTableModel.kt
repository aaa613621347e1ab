/*
 * Pairs an isWeekDay flag with an optional weekday or Schedule; neither is required.
 */
package com.obvalia.base.appointment.model

import com.obvalia.base.appointment.module.Schedule

data class ScheduleTableModel(
    val isWeekDay: Boolean,
    val weekday: Long? = null,
    val schedule: Schedule ? = null)
