/*
 * Renders one cell of the time grid. It takes the slot offset at the given index and draws it
 * against the shared selected-time state; a tap writes the value straight into the header's
 * selectedTime2.
 */
package cn.obvalia.junior.appointment.selectteacher.header

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import cn.obvalia.junior.appointment.selectteacher.header.views.TimeSlotItem

/**
 * 时间网格项目内容 - 单个时间槽
 */
internal class TimeSlotItemContent(
    private val timeList: State<ArrayList<Long>?>,
    private val selectedTime: State<Long?>,
    private val view: TeacherFilterHeaderView,
) {
    @Composable
    operator fun invoke(
        items: LazyGridItemScope,
        index: Int
    ) {
        // Throws if the slot list is null or the index is out of range. The grid's item count must
        // therefore match this same list.
        val timeOffset = timeList.value!![index]
        TimeSlotItem(
            time = timeOffset,
            selectedTime = selectedTime,
            callback = { view.selectedTime2.value = it }
        )
    }
}
