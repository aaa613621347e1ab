/*
 * Maps a grid index to its item's content type by looking up the model in items and passing it to
 * contentType.
 */
package com.obvalia.base.appointment.schedule

import com.obvalia.base.appointment.model.BookingSlotModel

/**
 * BookingSlotGrid items(key, span, contentType) 的 contentType lambda。
 */
internal class BookingSlotGridContentTypeLambda(
    private val contentType: (BookingSlotModel) -> Any?,
    private val items: List<BookingSlotModel>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // index must be below items.size, or the list lookup throws.
        return Unit.let { contentType(items[index]) }
    }
}
