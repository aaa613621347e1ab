/*
 * Grid item that shows the schedule status legend, ignoring its scope and passing only the style
 * flag.
 */
package com.obvalia.base.appointment.schedule

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class ScheduleGridLegendItem(
    private val isCustomerStyle: Boolean
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        ScheduleStatusLegend(isCustomerStyle)
    }
}
