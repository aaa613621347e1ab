/*
 * Pairs an isWeekDay flag with an optional weekday or slot; nothing enforces which is set.
 */
package com.obvalia.base.appointment.model

data class BookingSlotModel(
    val isWeekDay: Boolean,
    val weekday: Long? = null,
    val slot: BookingSlot? = null
)
