/*
 * Renders one schedule grid cell by index: a week-day model becomes a header, and any other model
 * becomes a clickable time slot.
 */
package com.obvalia.base.appointment.schedule

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.obvalia.base.appointment.model.ScheduleTableModel

internal class ScheduleGridItemContent(
    private val items: List<Any>,
    private val context: Context,
    private val isCustomerStyle: Boolean,
    private val onItemClick: (ScheduleTableModel) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The cast is unchecked, so every entry in items must be a ScheduleTableModel or this
        // throws ClassCastException.
        val model = items[index] as ScheduleTableModel
        if (model.isWeekDay) {
            WeekDayHeader(
                weekday = model.weekday ?: 0L,
                context = context
            )
        } else {
            TimeSlotItem(
                schedule = model.schedule,
                isCustomerStyle = isCustomerStyle,
                onClick = remember(onItemClick, model) { { onItemClick(model) } }
            )
        }
    }
}
