/*
 * Maps a grid index to the span of its item by passing the grid's span scope and the model at that
 * index to span.
 */
package com.obvalia.base.appointment.schedule

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.obvalia.base.appointment.model.BookingSlotModel

/**
 * BookingSlotGrid items(span) 的 span lambda：按 index 取 item 后求 span。
 */
internal class BookingSlotGridSpanLambda(
    private val span: (LazyGridItemSpanScope, BookingSlotModel) -> GridItemSpan,
    private val items: List<BookingSlotModel>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // The scope is forwarded unchanged, so span can read values such as maxLineSpan. index
        // must be within the range of items.
        return Unit.let { span(scope, items[index]) }
    }
}
