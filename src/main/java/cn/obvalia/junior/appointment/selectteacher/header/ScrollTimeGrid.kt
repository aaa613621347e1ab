/*
 * Scrolls the time grid with scrollTimeGridToPeakOrSafeTop, and while the time list is still null
 * nothing scrolls.
 */
package cn.obvalia.junior.appointment.selectteacher.header

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.State

internal suspend fun scrollTimeGrid(
    timeList: State<ArrayList<Long>?>,
    timeGridState: LazyGridState
) {
    timeList.value?.let { t ->
        scrollTimeGridToPeakOrSafeTop(timeGridState, t)
    }
}
