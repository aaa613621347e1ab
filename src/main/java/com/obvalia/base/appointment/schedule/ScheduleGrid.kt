/*
 * Draws a teacher's timetable as a lazy grid and provides the column count, span rule and day
 * title that the booking grid also uses. ScheduleGrid places optional filter tabs and an
 * always-present legend as full-row entries above the ScheduleTableModel list. In that list, day
 * headers span a row and time cells fill one of SCHEDULE_GRID_COLUMNS columns through
 * scheduleSpan. isCustomerStyle decides how full slots are worded, in both the legend and the
 * cells. dayTitle formats the day headers here and the date line of the booking sheet.
 */
package com.obvalia.base.appointment.schedule

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obvalia.base.appointment.R
import com.obvalia.base.appointment.model.ScheduleTableModel
import com.obvalia.base.appointment.module.Schedule
import com.obvalia.base.appointment.viewmodel.ScheduleFilterTab
import com.obvalia.utils.TimeUtil

/** Time cells per grid row; day headers, tabs and the legend take the whole row. */
internal const val SCHEDULE_GRID_COLUMNS = 4

/** A header or a line item spans the row; a time cell takes one column. */
internal fun scheduleSpan(scope: LazyGridItemSpanScope, isWholeRow: Boolean): GridItemSpan =
    if (isWholeRow) GridItemSpan(scope.maxLineSpan) else GridItemSpan(1)

/**
 * 排期网格：可选的筛选 Tab、状态图例，然后按天分组的时间格子。
 * The customer style is the one a student sees of a teacher's timetable.
 */
@Composable
fun ScheduleGrid(
    activity: Activity,
    items: List<ScheduleTableModel>,
    onItemClick: (ScheduleTableModel) -> Unit,
    showFilterTabs: Boolean,
    selectedTab: ScheduleFilterTab,
    onTabSwitch: (ScheduleFilterTab) -> Unit,
    isCustomerStyle: Boolean = true,
) {
    val context = LocalContext.current
    // The lambda takes Any, so it casts back to ScheduleTableModel and throws on any other type. A
    // time cell's key joins its day and its stamp: weekday 5000 with stamp 60 gives
    // "time_5000_60", while that day's header gives "day_5000".
    val key: (Any) -> Any = { model ->
        model as ScheduleTableModel
        if (model.isWeekDay) "day_${model.weekday}" else "time_${model.weekday}_${model.schedule?.stamp}"
    }
    // Headers take all four columns and time cells take one, so four cells make a full row.
    val span: (LazyGridItemSpanScope, Any) -> GridItemSpan = { scope, model ->
        scheduleSpan(scope, (model as ScheduleTableModel).isWeekDay)
    }
    // Content is looked up by index in the same items list that sets count, key and span below.
    val content = ScheduleGridItemContent(items, context, isCustomerStyle, onItemClick)
    LazyVerticalGrid(
        columns = GridCells.Fixed(SCHEDULE_GRID_COLUMNS),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
    ) {
        // When shown, the tabs come before the legend. The legend is always added, so the grid
        // never opens straight onto a day header.
        if (showFilterTabs) {
            val chips = ScheduleGridTabChipsLambda(activity, selectedTab, onTabSwitch)
            item(key = "tabs", span = { GridItemSpan(maxLineSpan) }) { chips.invoke(this) }
        }
        val legend = ScheduleGridLegendItem(isCustomerStyle)
        item(key = "legend", span = { GridItemSpan(maxLineSpan) }) { legend.invoke(this) }
        items(
            count = items.size,
            key = ScheduleGridKeyOf(key, items),
            span = ScheduleGridSpanOf(span, items),
            contentType = ScheduleGridContentTypeOf(ScheduleGridDefaultKey, items),
        ) { index -> content.invoke(this, index) }
    }
}

/** A day's title: its date and weekday name in the device's language. */
internal fun dayTitle(dayMillis: Long): String =
    TimeUtil.formatDate(dayMillis) + " " + TimeUtil.getTimeStr(dayMillis, "EEEE")

/** 日期分组头：日期 + 星期。weekday is the day's beginning in milliseconds. */
@Composable
fun WeekDayHeader(weekday: Long, context: Context) {
    // Fills the row, and the larger top padding separates a day's group from the previous day's
    // cells.
    Text(
        text = dayTitle(weekday),
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp, bottom = 8.dp),
        color = colorResource(R.color.schedule_text_main),
        fontSize = 15.sp,
    )
}

/**
 * 时间格子。A full slot is greyed but still takes the click, which then explains why it can't be
 * booked; a missing schedule leaves an empty cell.
 */
@Composable
fun TimeSlotItem(schedule: Schedule?, isCustomerStyle: Boolean, onClick: () -> Unit) {
    // Like the booking grid's empty cell, a null schedule keeps its column with a 40dp spacer.
    if (schedule == null) {
        Spacer(modifier = Modifier.height(40.dp))
        return
    }
    // isFull is true for any non-zero occupy, so any holder greys the cell. The click stays
    // enabled either way.
    val full = schedule.isFull
    val background = colorResource(if (full) R.color.schedule_slot_full else R.color.schedule_slot_open)
    val textColor = if (full) colorResource(R.color.schedule_text_hint) else colorResource(R.color.schedule_text_main)
    Box(
        modifier = Modifier
            .padding(4.dp)
            .height(40.dp)
            .fillMaxWidth()
            .background(background, RoundedCornerShape(8.dp))
            .border(0.5.dp, colorResource(R.color.schedule_slot_border), RoundedCornerShape(8.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Only the teacher style wraps the time in the booked label; a student sees the bare time
        // on grey. timeText multiplies the seconds stamp by 1000 before formatting it as HH:mm.
        Text(
            text = if (full && !isCustomerStyle) stringResource(R.string.schedule_slot_booked, schedule.timeText) else schedule.timeText,
            color = textColor,
            fontSize = 14.sp,
        )
    }
}

/** 状态图例：可约 / 已满（学生）或 可约 / 已被预约（老师）。 */
@Composable
fun ScheduleStatusLegend(isCustomerStyle: Boolean) {
    // The first entry always shows the open colour. The second switches its label from full to
    // booked with the style, matching how TimeSlotItem words full cells.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        LegendDot(colorResource(R.color.schedule_slot_open), stringResource(R.string.schedule_legend_open))
        Spacer(modifier = Modifier.width(16.dp))
        LegendDot(
            colorResource(R.color.schedule_slot_full),
            stringResource(if (isCustomerStyle) R.string.schedule_legend_full else R.string.schedule_legend_booked)
        )
    }
}

@Composable
private fun LegendDot(color: Color, text: String) {
    // Emits two siblings, a 12dp bordered square and its label, straight into the caller's Row, so
    // they line up with that Row's other children.
    Box(
        modifier = Modifier
            .size(12.dp)
            .background(color, RoundedCornerShape(3.dp))
            .border(0.5.dp, colorResource(R.color.schedule_slot_border), RoundedCornerShape(3.dp))
    )
    Text(
        text = text,
        modifier = Modifier.padding(start = 6.dp),
        color = colorResource(R.color.schedule_text_hint),
        fontSize = 12.sp,
    )
}

/** 筛选 Tab：可约排期 / 约课请求。 */
@Composable
fun FilterTabChips(
    activity: Activity?,
    selectedTab: ScheduleFilterTab,
    onTabSwitch: (ScheduleFilterTab) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Tabs follow the enum's declaration order. Tapping the already selected tab does nothing,
        // so onTabSwitch fires only on a real change. Any tab other than AVAILABLE gets the
        // request label.
        for (tab in ScheduleFilterTab.values()) {
            val selected = tab == selectedTab
            Box(
                modifier = Modifier
                    .background(
                        colorResource(if (selected) R.color.schedule_tab_selected else R.color.schedule_slot_full),
                        RoundedCornerShape(16.dp)
                    )
                    .clickable { if (!selected) onTabSwitch(tab) }
                    .padding(horizontal = 16.dp, vertical = 6.dp),
            ) {
                Text(
                    text = stringResource(
                        if (tab == ScheduleFilterTab.AVAILABLE) R.string.schedule_tab_available else R.string.schedule_tab_request
                    ),
                    color = colorResource(R.color.schedule_text_main),
                    fontSize = 14.sp,
                )
            }
        }
    }
}
