/*
 * Renders one cell of the booking slot grid. The model at the given index becomes either a weekday
 * header or a slot card, and each slot card gets a remembered click handler.
 */
package com.obvalia.base.appointment.schedule

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.obvalia.base.appointment.model.BookingSlot
import com.obvalia.base.appointment.model.BookingSlotModel

/**
 * BookingSlotGrid 中 LazyVerticalGrid items() 的 itemContent。
 *
 * 根据 BookingSlotModel.isWeekDay 分发到 WeekDayHeader / BookingSlotItem 两种 item 类型。
 */
internal class BookingSlotGridItemLambda(
    private val items: List<BookingSlotModel>,
    private val context: Context,
    private val onSlotClick: (BookingSlot) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // scope 参数由 items() 传入，此处未使用

        val model = items[index]

        Unit.let {
            // Weekday header rows use weekday, and a null weekday is passed on as 0.
            if (model.isWeekDay) {
                WeekDayHeader(
                    weekday = model.weekday ?: 0L,
                    context = context,
                )
            } else {
                val awa = model.slot
                // remember keyed on model and onSlotClick keeps the same click object across
                // recompositions and builds a new one only when either key changes. slot may be
                // null, and then the click does nothing.
                BookingSlotItem(
                    slot = awa,
                    onClick = remember(model, onSlotClick) { BookingSlotClickLambda(model, onSlotClick) },
                )
            }
        }
    }
}
