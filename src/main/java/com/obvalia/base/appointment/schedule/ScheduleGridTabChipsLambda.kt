/*
 * Grid item content that shows the filter tab chips in the schedule grid. It forwards a non-null
 * activity, the selected tab and the tab-switch callback.
 */
package com.obvalia.base.appointment.schedule

import android.app.Activity
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.obvalia.base.appointment.viewmodel.ScheduleFilterTab

/**
 * ScheduleGrid 中筛选 Tab（FilterTabChips）的 item lambda。
 *
 * 封装 FilterTabChips(...) 的 3 个参数（activity/selectedTab/onTabSwitch）。
 */
internal class ScheduleGridTabChipsLambda(
    private val activity: Activity,
    private val selectedTab: ScheduleFilterTab,
    private val onTabSwitch: (ScheduleFilterTab) -> Unit,
) : @Composable (LazyGridItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope) {
        // The item scope is not used. Because the fields are fixed, a newly selected tab only
        // arrives through a new instance.
        FilterTabChips(
            activity = activity,
            selectedTab = selectedTab,
            onTabSwitch = onTabSwitch,
        )
    }
}
