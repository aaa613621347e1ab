/*
 * Assembles the page that shows another user's timetable and booking requests.
 * OtherScheduleTableScreen maps its flags and callbacks onto one ScheduleScaffoldLambda and
 * invokes it. ScheduleScaffoldContentLambda carries matching arguments into the scaffold's
 * content. There it receives the padding and forwards everything to
 * OtherScheduleTableScreenContent. Tips, teacher and activity may each be null on the way in; the
 * content step settles a null activity and null tips before anything is drawn.
 */
package com.obvalia.base.appointment.schedule

import android.app.Activity
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.obvalia.account.image.MemberInfo
import com.obvalia.base.appointment.model.BookingSlot
import com.obvalia.base.appointment.model.ScheduleTableModel
import com.obvalia.base.appointment.viewmodel.BookingSlotState
import com.obvalia.base.appointment.viewmodel.ForbiddenTipsState
import com.obvalia.base.appointment.viewmodel.ScheduleFilterTab
import com.obvalia.base.appointment.viewmodel.SchedulePageState

/**
 * 他人排期页：导航栏 + 教师信息 + 受限提示 + 排期/约课请求网格。
 * The forbidden-tips banner is passed on only when shouldShowForbiddenTips; the teacher header and
 * the filter tabs belong to the abroad single-class layout.
 */
@Composable
fun OtherScheduleTableScreen(
    activity: Activity?,
    pageState: SchedulePageState,
    forbiddenTips: ForbiddenTipsState,
    servicer: MemberInfo?,
    shouldShowForbiddenTips: Boolean,
    showRefundButton: Boolean,
    showNavigationBarNew: Boolean,
    showNavigationBackView: Boolean,
    navBarTitle: String,
    onBackClick: () -> Unit,
    onScheduleItemClick: (ScheduleTableModel) -> Unit,
    onSendMessage: (String) -> Unit,
    onRefundClick: () -> Unit,
    onForbiddenBannerClick: () -> Unit,
    onForbiddenRuleClick: () -> Unit,
    onTeacherAvatarClick: () -> Unit,
    showSingleClassAbroadTabs: Boolean,
    selectedTab: ScheduleFilterTab,
    bookingSlots: BookingSlotState,
    onTabSelected: (ScheduleFilterTab) -> Unit,
    onSubmitBooking: (Long, Int) -> Unit,
    onCancelSlot: (BookingSlot) -> Unit,
    onClearError: () -> Unit,
) {
    // The single flag showSingleClassAbroadTabs drives both the teacher header and the filter
    // tabs, so they appear or hide together. forbiddenTips goes down as null unless
    // shouldShowForbiddenTips holds. Closing the banner is routed to onForbiddenRuleClick. On a
    // tab switch, onClearError runs before onTabSelected.
    ScheduleScaffoldLambda(
        showNavigationBar = showNavigationBarNew,
        navBarTitle = navBarTitle,
        showNavigationBack = showNavigationBackView,
        onBack = onBackClick,
        teacherInfo = servicer,
        onSubmitRequest = onSubmitBooking,
        showTeacherHeader = showSingleClassAbroadTabs,
        onTeacherAvatarClick = onTeacherAvatarClick,
        forbiddenTips = if (shouldShowForbiddenTips) forbiddenTips else null,
        onForbiddenBannerClick = onForbiddenBannerClick,
        onForbiddenBannerClose = onForbiddenRuleClick,
        showFilterTabs = showSingleClassAbroadTabs,
        selectedTab = selectedTab,
        pageState = pageState,
        activity = activity,
        onTabSwitch = { tab ->
            // A stale booking error is dropped when the user moves to another tab.
            onClearError()
            onTabSelected(tab)
        },
        onScheduleItemClick = onScheduleItemClick,
        showRefund = showRefundButton,
        onSendMessage = onSendMessage,
        onRefund = onRefundClick,
        bookingSlotState = bookingSlots,
        onCancelSlotClick = onCancelSlot,
    ).invoke()
}

/**
 * Scaffold 的 content：页面主体。Without an activity there is nothing to show; missing tips read as
 * hidden.
 */
internal class ScheduleScaffoldContentLambda(
    private val teacherInfo: MemberInfo?,
    private val onSubmitRequest: (Long, Int) -> Unit,
    private val showTeacherHeader: Boolean,
    private val onTeacherAvatarClick: () -> Unit,
    private val forbiddenTips: ForbiddenTipsState?,
    private val onForbiddenBannerClick: () -> Unit,
    private val onForbiddenBannerClose: () -> Unit,
    private val showFilterTabs: Boolean,
    private val selectedTab: ScheduleFilterTab,
    private val pageState: SchedulePageState,
    private val activity: Activity?,
    private val onTabSwitch: (ScheduleFilterTab) -> Unit,
    private val onScheduleItemClick: (ScheduleTableModel) -> Unit,
    private val showRefund: Boolean,
    private val onSendMessage: (String) -> Unit,
    private val onRefund: () -> Unit,
    private val bookingSlotState: BookingSlotState,
    private val onCancelSlotClick: (BookingSlot) -> Unit,
) {
    /**
     * Called with the scaffold's paddingValues, which are handed unchanged to the body's own
     * invoke.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // With no activity this draws nothing at all, not even an empty state. act is the non-null
        // activity passed on below.
        val act = activity ?: return
        // Null tips become a default ForbiddenTipsState, so the body always gets a value. The
        // booking-slot state and the callbacks pass through as they came.
        OtherScheduleTableScreenContent(
            teacherInfo = teacherInfo,
            onSubmitRequest = onSubmitRequest,
            showTeacherHeader = showTeacherHeader,
            onTeacherAvatarClick = onTeacherAvatarClick,
            forbiddenTips = forbiddenTips ?: ForbiddenTipsState(),
            onForbiddenBannerClick = onForbiddenBannerClick,
            onForbiddenBannerClose = onForbiddenBannerClose,
            showFilterTabs = showFilterTabs,
            selectedTab = selectedTab,
            pageState = pageState,
            activity = act,
            onTabSwitch = onTabSwitch,
            onScheduleItemClick = onScheduleItemClick,
            showRefund = showRefund,
            onSendMessage = onSendMessage,
            onRefund = onRefund,
            bookingSlotState = bookingSlotState,
            onCancelSlotClick = onCancelSlotClick,
        ).invoke(paddingValues)
    }
}
