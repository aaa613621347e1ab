/*
 * Grid item content that shows the filter tab chips in the booking slot grid. It passes the
 * activity, the selected tab and the tab-switch callback through unchanged.
 */
package com.obvalia.base.appointment.schedule

import android.app.Activity
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.obvalia.base.appointment.viewmodel.ScheduleFilterTab

/**
 * BookingSlotGrid 中筛选 Tab（FilterTabChips）的 item lambda。
 */
internal class BookingSlotGridTabChipsLambda(
    private val activity: Activity?,
    private val selectedTab: ScheduleFilterTab,
    private val onTabSwitch: (ScheduleFilterTab) -> Unit,
) : @Composable (LazyGridItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope) {
        // activity may be null here, and the grid item scope is not used.
        FilterTabChips(
            activity = activity,
            selectedTab = selectedTab,
            onTabSwitch = onTabSwitch,
        )
    }
}
