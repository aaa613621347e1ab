/*
 * Four states for booking slots: Idle, Loading, HasSlots carrying the slot list, or Empty.
 */
package com.obvalia.base.appointment.viewmodel

import com.obvalia.base.appointment.model.BookingSlotModel

sealed class BookingSlotState {
    object Idle : BookingSlotState()
    object Loading : BookingSlotState()
    data class HasSlots(val items: List<BookingSlotModel>) : BookingSlotState()
    object Empty : BookingSlotState()
}
