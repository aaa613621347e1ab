/*
 * Click handler bound to one schedule item; invoking it passes that item to onItemClick.
 */
package com.obvalia.base.appointment.schedule

import com.obvalia.base.appointment.model.ScheduleTableModel

/**
 * Grid item 点击回调。
 */
internal class ScheduleGridItemClickLambda(
    private val onItemClick: (ScheduleTableModel) -> Unit,
    private val item: ScheduleTableModel,
) : () -> Unit {
    override fun invoke() {
        // The item is fixed when the handler is built.
        onItemClick(item)
    }
}
