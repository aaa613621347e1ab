/*
 * Renders a schedule screen body from state and callbacks given at construction, drawn when the
 * instance is invoked with the scaffold's padding. A fixed top section comes first: an optional
 * teacher header, an optional restriction banner, then a divider. The body below is then picked by
 * tab. With tabs shown and the REQUEST tab selected, it follows bookingSlotState; with tabs hidden
 * or the AVAILABLE tab selected, it follows pageState. Most user actions go straight out through
 * the constructor callbacks. Tapping a slot that is not yet requested instead sets local state
 * that opens a booking request sheet.
 */
package com.obvalia.base.appointment.schedule

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obvalia.account.image.MemberInfo
import com.obvalia.base.appointment.R
import com.obvalia.base.appointment.model.BookingSlot
import com.obvalia.base.appointment.model.ScheduleTableModel
import com.obvalia.base.appointment.viewmodel.BookingSlotState
import com.obvalia.base.appointment.viewmodel.ForbiddenTipsState
import com.obvalia.base.appointment.viewmodel.ScheduleFilterTab
import com.obvalia.base.appointment.viewmodel.SchedulePageState

/**
 * OtherScheduleTableScreen 的内容区。
 * 内部用 Box(Alignment.TopStart) 包裹，从顶部对齐显示。
 */
class OtherScheduleTableScreenContent(
    private val teacherInfo: MemberInfo?,
    private val onSubmitRequest: (slotStart: Long, durationMin: Int) -> Unit,
    private val showTeacherHeader: Boolean,
    private val onTeacherAvatarClick: () -> Unit,
    private val forbiddenTips: ForbiddenTipsState,
    private val onForbiddenBannerClick: () -> Unit,
    private val onForbiddenBannerClose: () -> Unit,
    private val showFilterTabs: Boolean,
    private val selectedTab: ScheduleFilterTab,
    private val pageState: SchedulePageState,
    private val activity: Activity,
    private val onTabSwitch: (ScheduleFilterTab) -> Unit,
    private val onScheduleItemClick: (ScheduleTableModel) -> Unit,
    private val showRefund: Boolean,
    private val onSendMessage: (String) -> Unit,
    private val onRefund: () -> Unit,
    private val bookingSlotState: BookingSlotState,
    private val onCancelSlotClick: (BookingSlot) -> Unit,
) {
    /**
     * Every input is a private constructor val, so showing changed state needs a new instance; the
     * only state kept here across recompositions is slotDetail.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Slot whose booking sheet is open, or null when none is shown. It is held with remember,
        // so it survives recomposition but not activity recreation. Confirming forwards start and
        // duration to onSubmitRequest before clearing it; dismissing only clears it.
        var slotDetail by remember { mutableStateOf<BookingSlot?>(null) }
        // As the last child of this Box, the booking sheet is laid out over the Column rather than
        // after it.
        Box(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The white background fills the whole padded area, so blank states and the loading
            // placeholder stay white below the header.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 教师信息 Header
                if (showTeacherHeader && teacherInfo != null) {
                    // The non-null check on the private val smart-casts teacherInfo, so it is
                    // passed here as non-null.
                    TeacherHeaderSection(
                        teacherInfo = teacherInfo,
                        onAvatarClick = onTeacherAvatarClick
                    )
                }

                // 受限提示 Banner
                if (forbiddenTips.visible && forbiddenTips.tips != null) {
                    // Both the visible flag and non-null tips are required; the null check lets
                    // textmarquee be read without a safe call.
                    ForbiddenTipsBanner(
                        text = forbiddenTips.tips.textmarquee,
                        onClick = onForbiddenBannerClick,
                        onClose = onForbiddenBannerClose
                    )
                }
                // Header 下方分割线
                if (showTeacherHeader && teacherInfo != null) {
                    // Uses the same condition as the header but sits after the banner, so when
                    // both show, the banner lies between the header and this divider.
                    Divider(
                        color = colorResource(R.color.j),
                        thickness = 0.5.dp
                    )
                }

                // True only when tabs are shown and a non-AVAILABLE tab is selected. For example,
                // showFilterTabs false with REQUEST selected still takes the else branch, so
                // bookingSlotState is ignored whenever tabs are hidden.
                if (showFilterTabs && selectedTab != ScheduleFilterTab.AVAILABLE) {
                    // Request tab：按 bookingSlotState 展示预约时间网格
                    if (selectedTab == ScheduleFilterTab.REQUEST) {
                        // Binding the subject to state gives a smart-cast reference for reading
                        // state.items in the HasSlots branch.
                        when (val state = bookingSlotState) {
                            is BookingSlotState.Loading -> {
                                // Chips stay visible while slots load, so the user can switch tabs
                                // before data arrives.
                                FilterTabChips(activity = activity, selectedTab = selectedTab, onTabSwitch = onTabSwitch)
                                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                    // Fixed English text, not a string resource, centred in the
                                    // height left under the chips.
                                    Text(text = "Loading...", color = colorResource(R.color.x), fontSize = 14.sp)
                                }
                            }
                            is BookingSlotState.HasSlots -> {
                                // No separate FilterTabChips call here, because the grid takes
                                // selectedTab and onTabSwitch itself.
                                BookingSlotGrid(
                                    activity = activity,
                                    items = state.items,
                                    onSlotClick = { slot ->
                                        if (slot.isRequested) {
                                            // An already requested slot skips the sheet and goes
                                            // straight to the cancel callback.
                                            onCancelSlotClick(slot)
                                        } else {
                                            // Any other slot sets local state, which recomposes
                                            // this function and opens the sheet.
                                            slotDetail = slot
                                        }
                                    },
                                    selectedTab = selectedTab,
                                    onTabSwitch = onTabSwitch
                                )
                            }
                            is BookingSlotState.Empty -> {
                                // Chips stay usable when there are no slots, so the user can leave
                                // this tab.
                                FilterTabChips(activity = activity, selectedTab = selectedTab, onTabSwitch = onTabSwitch)
                                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                    // The empty message comes from a string resource, unlike the
                                    // hardcoded loading text.
                                    Text(
                                        text = stringResource(R.string.p),
                                        color = colorResource(R.color.w),
                                        fontSize = 15.sp
                                    )
                                }
                            }
                            is BookingSlotState.Idle -> {
                                // Idle draws only the chips and leaves the rest of the column
                                // blank.
                                FilterTabChips(activity = activity, selectedTab = selectedTab, onTabSwitch = onTabSwitch)
                            }
                        }
                    }
                } else {
                    // Reached when tabs are hidden or AVAILABLE is selected, so each state adds
                    // chips only when showFilterTabs is true.
                    when (val state = pageState) {
                        is SchedulePageState.Loading -> {
                            // Unlike REQUEST loading, this shows no loading text, only optional
                            // chips and an empty full-size Box.
                            if (showFilterTabs) {
                                FilterTabChips(activity = activity, selectedTab = selectedTab, onTabSwitch = onTabSwitch)
                            }
                            // 仅占位，不显示 Loading 内容
                            Box(modifier = Modifier.fillMaxSize())
                        }
                        is SchedulePageState.HasSchedule -> {
                            // The grid takes showFilterTabs, selectedTab and onTabSwitch itself,
                            // so chips are not drawn separately in this state.
                            ScheduleGrid(
                                activity = activity,
                                items = state.items,
                                onItemClick = onScheduleItemClick,
                                showFilterTabs = showFilterTabs,
                                selectedTab = selectedTab,
                                onTabSwitch = onTabSwitch
                            )
                        }
                        is SchedulePageState.EmptyIM -> {
                            if (showFilterTabs) {
                                FilterTabChips(activity = activity, selectedTab = selectedTab, onTabSwitch = onTabSwitch)
                            }
                            // Only the message text comes from state; refund visibility and both
                            // actions come from constructor values.
                            EmptyStateIM(
                                imNotifyString = state.imNotifyString,
                                showRefund = showRefund,
                                onSendMessage = onSendMessage,
                                onRefund = onRefund
                            )
                        }
                        is SchedulePageState.EmptySingleClass -> {
                            if (showFilterTabs) {
                                FilterTabChips(activity = activity, selectedTab = selectedTab, onTabSwitch = onTabSwitch)
                            }
                            // Takes no arguments, so its content is fixed and only the chips above
                            // depend on a flag.
                            EmptyStateSingleClass()
                        }
                        is SchedulePageState.EmptyServicer -> {
                            if (showFilterTabs) {
                                FilterTabChips(activity = activity, selectedTab = selectedTab, onTabSwitch = onTabSwitch)
                            }
                            // Like the single-class case, its content is fixed; only the optional
                            // chips change with showFilterTabs.
                            EmptyStateServicer()
                        }
                    }
                }
            }
            // 时间格子点击：弹出 Booking Request 底部 Sheet
            slotDetail?.let { slot ->
                BookingRequestSheet(
                    slot = slot,
                    teacherInfo = teacherInfo,
                    onDismiss = { slotDetail = null },
                    onConfirm = { slotStart, durationMin ->
                        onSubmitRequest(slotStart, durationMin)
                        slotDetail = null
                    }
                )
            }
        }
    }
}
