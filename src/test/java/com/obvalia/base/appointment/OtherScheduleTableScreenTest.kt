/*
 * Drives the Compose OtherScheduleTableScreen through its semantics tree inside a Robolectric
 * ComponentActivity. Every callback is a local lambda that records what it gets, so a click can be
 * checked against the state it changed. root finds the Compose host view, all flattens its
 * semantics nodes, and click finds a clickable node by exact text, runs its action and lets the
 * frames settle. Each test calls setContent again on the same activity to swap in another screen
 * state.
 */
package com.obvalia.base.appointment

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.obvalia.base.appointment.model.BookingSlot
import com.obvalia.base.appointment.model.BookingSlotModel
import com.obvalia.base.appointment.model.ScheduleTableModel
import com.obvalia.base.appointment.module.ForbiddenTips
import com.obvalia.base.appointment.module.Schedule
import com.obvalia.base.appointment.schedule.OtherScheduleTableScreen
import com.obvalia.base.appointment.viewmodel.BookingSlotState
import com.obvalia.base.appointment.viewmodel.ForbiddenTipsState
import com.obvalia.base.appointment.viewmodel.ScheduleFilterTab
import com.obvalia.base.appointment.viewmodel.SchedulePageState
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The booking-request tab of the other-teacher schedule screen: cancel a request, send one. */
@RunWith(RobolectricTestRunner::class)
class OtherScheduleTableScreenTest {

    /**
     * Depth-first search of the view tree for the first view that is a Compose test root. It gives
     * null if no view in the tree is one.
     */
    private fun root(view: View): RootForTest? = when (view) {
        is RootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { root(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Idles the main looper and advances 50 ms both before and after the action, so pending
     * recompositions finish first and the click's effects reach the callbacks before asserting. A
     * node must carry an OnClick action and a Text entry exactly equal to text. If none matches,
     * the error lists every node's text.
     */
    private fun ComponentActivity.click(text: String) {
        ShadowLooper.idleMainLooper(); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)) // frames for recomposition
        val nodes = root(window.decorView)!!.semanticsOwner.rootSemanticsNode.let { all(it) }
        val node = nodes.firstOrNull { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null &&
                n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
        } ?: throw AssertionError("no '$text' among " + nodes.map { it.config.getOrNull(SemanticsProperties.Text) })
        node.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper(); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)) // frames for recomposition
    }

    /**
     * Pre-order flattening: the node itself, then each child's subtree in order.
     */
    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    @Test
    fun aRequestedSlotCancelsAndAnOpenOneSendsTheChosenBookingType() {
        // The requested slot is one hour (3600 s) after the open one. Its request_id 5 is the only
        // thing that sets it apart, since both have slot_status 2.
        val open = BookingSlot.parse(JSONObject("""{"stamp":1700000000,"slot_status":2}"""))
        val requested = BookingSlot.parse(JSONObject("""{"stamp":1700003600,"slot_status":2,"request_id":5}"""))
        // Both slots use the open slot's day start, so they fall on the same day.
        val day = open.getDayBeginning()
        val slots = BookingSlotState.HasSlots(
            listOf(BookingSlotModel(true, day), BookingSlotModel(false, day, open), BookingSlotModel(false, day, requested))
        )
        var cancelled: BookingSlot? = null
        var submitted: Pair<Long, Int>? = null
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The page state is Loading, but the REQUEST tab with abroad tabs on renders the
        // bookingSlots list. Submit and cancel record into the locals above.
        activity.setContent {
            OtherScheduleTableScreen(
                activity = activity, pageState = SchedulePageState.Loading, forbiddenTips = ForbiddenTipsState(),
                servicer = null, shouldShowForbiddenTips = false, showRefundButton = false,
                showNavigationBarNew = false, showNavigationBackView = false, navBarTitle = "",
                onBackClick = {}, onScheduleItemClick = {}, onSendMessage = {}, onRefundClick = {},
                onForbiddenBannerClick = {}, onForbiddenRuleClick = {}, onTeacherAvatarClick = {},
                showSingleClassAbroadTabs = true, selectedTab = ScheduleFilterTab.REQUEST, bookingSlots = slots,
                onTabSelected = {}, onSubmitBooking = { stamp, type -> submitted = stamp to type },
                onCancelSlot = { cancelled = it }, onClearError = {},
            )
        }

        // A requested slot is labelled by its reserveTime plus " requested". Clicking it cancels
        // that exact slot and submits nothing.
        activity.click(requested.reserveTime() + " requested")
        assertEquals(requested, cancelled)
        assertNull(submitted)

        // An open slot needs three clicks: the slot, the "Every week" choice, then "Send request".
        // Together they submit the slot's stamp with BOOKING_TYPE_FIXED.
        activity.click(open.reserveTime())
        activity.click("Every week")
        activity.click("Send request")
        assertEquals(1700000000L to BookingSlot.BOOKING_TYPE_FIXED, submitted)
    }

    /**
     * Fixes the screen on the AVAILABLE tab with idle booking slots and no abroad tabs. Only the
     * page state, the refund button and three callbacks vary.
     */
    private fun ComponentActivity.show(
        pageState: SchedulePageState,
        showRefund: Boolean = false,
        onItem: (ScheduleTableModel) -> Unit = {},
        onSend: (String) -> Unit = {},
        onRefund: () -> Unit = {},
    ) = setContent {
        OtherScheduleTableScreen(
            activity = this, pageState = pageState, forbiddenTips = ForbiddenTipsState(),
            servicer = null, shouldShowForbiddenTips = false, showRefundButton = showRefund,
            showNavigationBarNew = false, showNavigationBackView = false, navBarTitle = "",
            onBackClick = {}, onScheduleItemClick = onItem, onSendMessage = onSend, onRefundClick = onRefund,
            onForbiddenBannerClick = {}, onForbiddenRuleClick = {}, onTeacherAvatarClick = {},
            showSingleClassAbroadTabs = false, selectedTab = ScheduleFilterTab.AVAILABLE,
            bookingSlots = BookingSlotState.Idle, onTabSelected = {}, onSubmitBooking = { _, _ -> },
            onCancelSlot = {}, onClearError = {},
        )
    }

    @Test
    fun aTimeSlotOpensItsItemAndAnEmptyTimetableSendsTheOfferedMessage() {
        // A schedule with only uid and stamp, so its other fields keep their defaults.
        val schedule = Schedule().parse(JSONObject("""{"uid":7,"stamp":1700000000}"""))
        val item = ScheduleTableModel(false, 0L, schedule)
        var clicked: ScheduleTableModel? = null
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The item follows a leading model built with true. Clicking the item's time text must
        // hand back that same item instance.
        activity.show(SchedulePageState.HasSchedule(listOf(ScheduleTableModel(true, 0L), item), 0), onItem = { clicked = it })
        activity.click(schedule.timeText)
        assertEquals(item, clicked)

        var sent: String? = null
        var refunded = false
        // EmptyIM carries the offered text that "Send message" passes on, and showRefund makes the
        // refund button appear.
        activity.show(SchedulePageState.EmptyIM("Hello teacher"), showRefund = true, onSend = { sent = it }, onRefund = { refunded = true })
        activity.click("Send message")
        assertEquals("Hello teacher", sent)
        activity.click("Apply for a refund")
        assertEquals(true, refunded)
    }

    @Test
    fun theRestrictionBannerShowsOnlyWhenAskedForAndClosesThroughItsRule() {
        // needshowalert is true and the marquee text is what the banner should display.
        val tips = ForbiddenTips.parse(JSONObject("""{"ent":{"needshowalert":true,"textmarquee":"Booking paused"}}"""))
        var closed = 0
        var opened = 0
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The tips state is the same in both calls, so shouldShowForbiddenTips alone decides
        // whether the banner shows.
        fun show(allowed: Boolean) = activity.setContent {
            OtherScheduleTableScreen(
                activity = activity, pageState = SchedulePageState.EmptySingleClass,
                forbiddenTips = ForbiddenTipsState(true, tips), servicer = null, shouldShowForbiddenTips = allowed,
                showRefundButton = false, showNavigationBarNew = false, showNavigationBackView = false, navBarTitle = "",
                onBackClick = {}, onScheduleItemClick = {}, onSendMessage = {}, onRefundClick = {},
                onForbiddenBannerClick = { opened++ }, onForbiddenRuleClick = { closed++ }, onTeacherAvatarClick = {},
                showSingleClassAbroadTabs = false, selectedTab = ScheduleFilterTab.AVAILABLE,
                bookingSlots = BookingSlotState.Idle, onTabSelected = {}, onSubmitBooking = { _, _ -> },
                onCancelSlot = {}, onClearError = {},
            )
        }
        show(false)
        // There is no click here to settle the frames, so the looper is idled by hand before
        // reading the tree.
        ShadowLooper.idleMainLooper(); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)) // frames for recomposition
        // Collects the text of every node, so the banner's absence can be asserted and not just
        // its presence.
        val texts = all(root(activity.window.decorView)!!.semanticsOwner.rootSemanticsNode)
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        assertEquals(false, texts.contains("Booking paused"))

        show(true)
        // The banner text fires onForbiddenBannerClick, and "×" fires onForbiddenRuleClick, once
        // each.
        activity.click("Booking paused")
        activity.click("×")
        assertEquals(1, opened)
        assertEquals(1, closed)
    }
}
