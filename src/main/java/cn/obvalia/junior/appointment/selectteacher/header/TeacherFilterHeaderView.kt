package cn.obvalia.junior.appointment.selectteacher.header

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlin.coroutines.cancellation.CancellationException

/** 高峰时段 [18:00, 20:30]，对应半小时格子起点毫秒 */
private const val PEAK_SLOT_START_MS = 18 * 3_600_000L
/**
 * 20:30 is 73_800_000 ms; the range is inclusive, so a slot starting at 20:30 counts as peak.
 */
private const val PEAK_SLOT_END_MS_INCLUSIVE = (20 * 3_600_000L) + (30 * 60_000L)

/** 格子起点是否落在高峰时段内 */
private fun isPeakHalfHourSlotOffsetMs(offsetMs: Long): Boolean {
    return offsetMs in PEAK_SLOT_START_MS..PEAK_SLOT_END_MS_INCLUSIVE
}

/**
 * 时间网格「当前默认在最上面」时，应对齐到的格子起点偏移：
 * - 若列表任意位置含 [18:00, 20:30]（起点落在该区间内）的格子，则滚到第一个高峰格子；
 * - 否则滚到已有列表的第一个格子（即最早时间）；
 * - 列表为空不滚动。
 */
suspend fun scrollTimeGridToPeakOrSafeTop(
    gridState: LazyGridState,
    timeOffsets: List<Long>
) {
    if (timeOffsets.isEmpty()) return
    val peakIdx = timeOffsets.indexOfFirst { isPeakHalfHourSlotOffsetMs(it) }
    val targetIndex = if (peakIdx >= 0) peakIdx else 0
    // Other scroll failures are dropped, but CancellationException is rethrown so cancelling the
    // coroutine still works.
    runCatching {
        gridState.scrollToItem(targetIndex)
    }.onFailure { e ->
        if (e is CancellationException) throw e
    }
}
