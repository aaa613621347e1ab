/*
 * Builds the schedule screen's root layout as a full-size Scaffold. Each of its 22 constructor
 * values goes to exactly one slot: the four navigation values go to ScheduleNavigationBarLambda
 * for topBar, and the other eighteen go to ScheduleScaffoldContentLambda for content. The class
 * keeps no state of its own, so changing any value means building a new instance. activity is
 * nullable and is handed to the content as it is.
 */
package com.obvalia.base.appointment.schedule

import android.app.Activity
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obvalia.account.image.MemberInfo
import com.obvalia.base.appointment.model.BookingSlot
import com.obvalia.base.appointment.model.ScheduleTableModel
import com.obvalia.base.appointment.viewmodel.BookingSlotState
import com.obvalia.base.appointment.viewmodel.ForbiddenTipsState
import com.obvalia.base.appointment.viewmodel.ScheduleFilterTab
import com.obvalia.base.appointment.viewmodel.SchedulePageState

/**
 * OtherScheduleTableScreen 的根内容：全屏 Scaffold，topBar 为导航栏，content 为页面主体。
 */
internal class ScheduleScaffoldLambda(
    private val showNavigationBar: Boolean,
    private val navBarTitle: String,
    private val showNavigationBack: Boolean,
    private val onBack: () -> Unit,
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
) : @Composable () -> Unit {

    /**
     * Must run inside composition, because Scaffold and both slot objects are composable.
     */
    @Composable
    override fun invoke() {
        // Both slot objects are rebuilt on every call, so each recomposition passes the current
        // field values. The content slot receives the Scaffold's inner padding, which accounts for
        // the top bar's height, so the body can keep clear of the bar. When showNavigationBar is
        // false the top bar emits nothing, and that padding then carries no bar height.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = ScheduleNavigationBarLambda(
                showNavigationBar = showNavigationBar,
                navBarTitle = navBarTitle,
                showNavigationBack = showNavigationBack,
                onBack = onBack,
            // A class that implements a composable function type has no composable invoke bridge:
            // each slot calls its class's invoke from a composable lambda.
            ).let { bar -> @Composable { bar.invoke() } },
            content = ScheduleScaffoldContentLambda(
                teacherInfo = teacherInfo,
                onSubmitRequest = onSubmitRequest,
                showTeacherHeader = showTeacherHeader,
                onTeacherAvatarClick = onTeacherAvatarClick,
                forbiddenTips = forbiddenTips,
                onForbiddenBannerClick = onForbiddenBannerClick,
                onForbiddenBannerClose = onForbiddenBannerClose,
                showFilterTabs = showFilterTabs,
                selectedTab = selectedTab,
                pageState = pageState,
                activity = activity,
                onTabSwitch = onTabSwitch,
                onScheduleItemClick = onScheduleItemClick,
                showRefund = showRefund,
                onSendMessage = onSendMessage,
                onRefund = onRefund,
                bookingSlotState = bookingSlotState,
                onCancelSlotClick = onCancelSlotClick,
            ).let { body -> @Composable { padding: PaddingValues -> body.invoke(padding) } },
        )
    }
}
