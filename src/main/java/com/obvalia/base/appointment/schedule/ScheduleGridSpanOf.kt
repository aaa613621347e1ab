/*
 * Adapts a per-item span lambda into the index-based span form a lazy grid takes, passing the
 * grid's span scope through unchanged.
 */
package com.obvalia.base.appointment.schedule

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class ScheduleGridSpanOf(
    private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
    private val items: List<Any>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span.invoke(scope, items[index])
}
