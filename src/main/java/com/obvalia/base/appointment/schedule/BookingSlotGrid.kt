/*
 * Draws the booking-request timetable and the sheet that confirms a request. BookingSlotGrid lays
 * out a four-column lazy grid. A full-row tab strip comes first, then one entry per
 * BookingSlotModel: a day header spans the row and a slot takes one column. BookingSlotItem draws
 * each slot cell, and its colour and clickability follow the slot's requested, open and closed
 * flags. BookingRequestSheet keeps the single-or-fixed choice in its own state and hands the
 * slot's stamp with that choice to onConfirm. Closing the sheet after either button is left to the
 * caller's callbacks.
 */
package com.obvalia.base.appointment.schedule

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obvalia.account.image.MemberInfo
import com.obvalia.base.appointment.R
import com.obvalia.base.appointment.model.BookingSlot
import com.obvalia.base.appointment.model.BookingSlotModel
import com.obvalia.base.appointment.viewmodel.ScheduleFilterTab

/**
 * 约课请求时间表：筛选 Tab，然后按天分组的可请求时间格子。
 */
@Composable
fun BookingSlotGrid(
    activity: Activity?,
    items: List<BookingSlotModel>,
    onSlotClick: (BookingSlot) -> Unit,
    selectedTab: ScheduleFilterTab,
    onTabSwitch: (ScheduleFilterTab) -> Unit,
) {
    val context = LocalContext.current
    // Keys must be unique in a lazy grid and keep an entry's identity across recompositions. A
    // header is keyed by its weekday and a slot by its stamp, so weekday 1000 gives "day_1000" and
    // stamp 1000 gives "slot_1000". The prefixes keep the two kinds apart.
    val key: (BookingSlotModel) -> Any = { model ->
        if (model.isWeekDay) "day_${model.weekday}" else "slot_${model.slot?.stamp}"
    }
    // Day headers take maxLineSpan, which is all four columns here, and slots take one column, so
    // four slots fill a row before the next wraps.
    val span: (LazyGridItemSpanScope, BookingSlotModel) -> GridItemSpan = { scope, model ->
        scheduleSpan(scope, model.isWeekDay)
    }
    // Receives the same items list that sets count, key and span below, so all of them read the
    // entry at one index.
    val itemContent = BookingSlotGridItemLambda(items, context, onSlotClick)
    LazyVerticalGrid(
        columns = GridCells.Fixed(SCHEDULE_GRID_COLUMNS),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
    ) {
        val chips = BookingSlotGridTabChipsLambda(activity, selectedTab, onTabSwitch)
        // In this grid the tab strip is always the first entry, spanning the full row ahead of
        // every day and slot.
        item(key = "tabs", span = { GridItemSpan(maxLineSpan) }) { chips.invoke(this) }
        items(
            count = items.size,
            key = BookingSlotGridKeyLambda(key, items),
            span = BookingSlotGridSpanLambda(span, items),
            contentType = BookingSlotGridContentTypeLambda(BookingSlotGridNullKeyLambda, items),
        ) { index -> itemContent.invoke(this, index) }
    }
}

/**
 * 可请求时间格子。A requested slot is marked and opens its cancellation; a closed slot takes no
 * click.
 */
@Composable
fun BookingSlotItem(slot: BookingSlot?, onClick: () -> Unit) {
    // A missing slot still takes its column as an empty 40dp spacer, so the cells after it keep
    // their places in the row.
    if (slot == null) {
        Spacer(modifier = Modifier.height(40.dp))
        return
    }
    // Requested is checked first, so a slot that is both requested and open shows the selected
    // colour. Only a slot that is neither falls through to the full colour.
    val background = colorResource(
        when {
            slot.isRequested -> R.color.schedule_tab_selected
            slot.isOpen -> R.color.schedule_slot_open
            else -> R.color.schedule_slot_full
        }
    )
    // The click is enabled only for open or requested slots, so any other slot draws without
    // reacting. The padding sits outside the 40dp height, which leaves a 4dp margin around each
    // box.
    Box(
        modifier = Modifier
            .padding(4.dp)
            .height(40.dp)
            .fillMaxWidth()
            .background(background, RoundedCornerShape(8.dp))
            .border(0.5.dp, colorResource(R.color.schedule_slot_border), RoundedCornerShape(8.dp))
            .clickable(enabled = slot.isOpen || slot.isRequested, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // A requested slot shows its time inside the schedule_slot_requested string, and every
        // other slot shows the bare time. The text turns to the hint colour when isClosed.
        Text(
            text = if (slot.isRequested) stringResource(R.string.schedule_slot_requested, slot.reserveTime()) else slot.reserveTime(),
            color = colorResource(if (slot.isClosed) R.color.schedule_text_hint else R.color.schedule_text_main),
            fontSize = 14.sp,
        )
    }
}

/**
 * 约课请求底部 Sheet：选单次或固定（每周）预约，确认后交出时间戳和预约类型。
 */
@Composable
fun BookingRequestSheet(
    slot: BookingSlot,
    teacherInfo: MemberInfo?,
    onDismiss: () -> Unit,
    onConfirm: (Long, Int) -> Unit,
) {
    // Keyed on slot, so opening the sheet for another slot starts again from a single booking
    // instead of keeping the last choice.
    var bookingType by remember(slot) { mutableStateOf(BookingSlot.BOOKING_TYPE_SINGLE) }
    // The dimmed full-screen scrim dismisses on tap, with no ripple because indication is null.
    // The sheet is aligned to the bottom of it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x99000000))
            .clickable(remember { MutableInteractionSource() }, null, onClick = onDismiss),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                // Taps on the sheet itself must not fall through to the scrim.
                .clickable(remember { MutableInteractionSource() }, null) {}
                .padding(20.dp),
        ) {
            Text(
                text = stringResource(R.string.schedule_request_title),
                color = colorResource(R.color.schedule_text_main),
                fontSize = 17.sp,
            )
            teacherInfo?.let {
                Text(
                    text = it.name,
                    modifier = Modifier.padding(top = 8.dp),
                    color = colorResource(R.color.schedule_text_hint),
                    fontSize = 14.sp,
                )
            }
            Text(
                text = dayTitle(slot.getDayBeginning()) + " " + slot.reserveTime(),
                modifier = Modifier.padding(top = 8.dp),
                color = colorResource(R.color.schedule_text_main),
                fontSize = 15.sp,
            )
            // The two options form one radio group over bookingType. Selecting either one replaces
            // the value, so exactly one option is marked.
            BookingTypeOption(R.string.schedule_request_single, bookingType == BookingSlot.BOOKING_TYPE_SINGLE) {
                bookingType = BookingSlot.BOOKING_TYPE_SINGLE
            }
            BookingTypeOption(R.string.schedule_request_fixed, bookingType == BookingSlot.BOOKING_TYPE_FIXED) {
                bookingType = BookingSlot.BOOKING_TYPE_FIXED
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                SheetButton(R.string.schedule_request_cancel, R.color.schedule_slot_full, Modifier.weight(1f), onDismiss)
                SheetButton(R.string.schedule_request_confirm, R.color.schedule_tab_selected, Modifier.weight(1f)) {
                    // Only the stamp and the chosen type leave the sheet. The sheet does not close
                    // itself here, so the caller decides whether confirming also dismisses it.
                    onConfirm(slot.stamp, bookingType)
                }
            }
        }
    }
}

@Composable
private fun BookingTypeOption(text: Int, selected: Boolean, onSelect: () -> Unit) {
    // The whole row and the radio button both call onSelect, so tapping the label picks the option
    // too. text is a string resource id.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onSelect)
            .padding(top = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = onSelect)
        Text(text = stringResource(text), color = colorResource(R.color.schedule_text_main), fontSize = 15.sp)
    }
}

@Composable
private fun SheetButton(text: Int, color: Int, modifier: Modifier, onClick: () -> Unit) {
    // text and color are resource ids. The caller's modifier comes first, so a weight set by the
    // caller applies before the fixed 44dp height and the pill background.
    Box(
        modifier = modifier
            .height(44.dp)
            .background(colorResource(color), RoundedCornerShape(22.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = stringResource(text), color = colorResource(R.color.schedule_text_main), fontSize = 15.sp)
    }
}
