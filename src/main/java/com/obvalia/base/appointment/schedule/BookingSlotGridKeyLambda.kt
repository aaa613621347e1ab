package com.obvalia.base.appointment.schedule

import com.obvalia.base.appointment.model.BookingSlotModel

/**
 * BookingSlotGrid items(key) 的 key lambda：按 index 取 item 后求 key。
 */
internal class BookingSlotGridKeyLambda(
    private val key: (BookingSlotModel) -> Any,
    private val items: List<BookingSlotModel>,
) : (Int) -> Any {
    /**
     * index must lie within items or this throws; Compose requires the keys returned by key to be
     * unique across items.
     */
    override fun invoke(index: Int): Any {
        return Unit.let { key(items[index]) }
    }
}
