/*
 * Click handler for a booking slot card that forwards the model's slot to onSlotClick.
 */
package com.obvalia.base.appointment.schedule

import com.obvalia.base.appointment.model.BookingSlot
import com.obvalia.base.appointment.model.BookingSlotModel

/**
 * slot 卡片点击回调；slot 为空时不回调。
 */
internal class BookingSlotClickLambda(
    private val model: BookingSlotModel,
    private val onSlotClick: (BookingSlot) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The slot is read when the click happens, and when it is null onSlotClick is never
        // called.
        Unit.let { model.slot?.let { awa -> onSlotClick(awa) } }
    }
}
