/*
 * Shows the course and live-cast buy dialogs through the coupon-dialog service route and checks
 * what reaches CouponDialogCallback. Each callback call is stored as a short string in calls, so a
 * test can compare the whole ordered list. service registers the trade coupon list reply with the
 * given coupon JSON, sets up the account, builds a host activity and looks up the service. shown
 * reads a TextView from the latest dialog. The tests cover a recharge for the part a coupon leaves
 * unpaid, an agreement box that must be ticked before confirming, and a coupon swapped in from the
 * select page while the dialog stays open.
 */
package com.obvalia.pay.coupon.component

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import cn.cydevex.ui.widget.queryview.view.BaseRefreshRecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.pay.R
import com.obvalia.pay.coupon.MyCouponActivityTest
import com.obvalia.talk.baseservice.coupon.CouponDialogCallback
import com.obvalia.talk.baseservice.coupon.TradeCouponType
import com.obvalia.talk.baseservice.service.CouponDialogService
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import start.StartCommand.AppUnderTest

/** The buy dialogs (BuyCourseDialog, BuyDirectBroadcastingDialog with its NoopClickHolder), shown through the coupon-dialog service's route as the course and live pages call it. */
@RunWith(RobolectricTestRunner::class)
class CouponDialogServiceImplTest {

    private val calls = ArrayList<String>()
    private val callback = object : CouponDialogCallback {
        // couponIds is written through JSONArray's toString, so an empty selection appears as [].
        override fun onDlgClicked(isConfirm: Boolean, couponIds: JSONArray) { calls.add("clicked $isConfirm $couponIds") }
        override fun onRecharge(amount: Double) { calls.add("recharge $amount") }
        override fun onCancelRecharge() { calls.add("cancel recharge") }
    }

    private fun service(coupons: String): Pair<CouponDialogService, Activity> {
        val api = MyCouponActivityTest.serverAndSignIn()
        api.reply("/klian/trade/wallet/coupon/trade/list", "{\"ret\":0,\"ent\":{\"items\":[$coupons],\"more\":false}}")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return ARouter.getInstance().build("/pay/sercive/coupon/dialog").navigation() as CouponDialogService to activity
    }

    private fun shown(id: Int): android.widget.TextView = ShadowDialog.getLatestDialog().findViewById(id)

    @Test
    fun aCouponShortOfThePriceWithAnEmptyBalanceAsksForARechargeOfTheRest() {
        // With a price of 30 and a coupon whose left is 1000, the expected text uses "10.00", and
        // confirming asks for a recharge of 30 − 10 = 20.0.
        val (service, activity) = service("{\"id\":8,\"left\":1000,\"available\":true}")
        service.courseDialog(activity, "Course A", 30f, 7L, false, false, true, callback)
        // The coupon list arrives asynchronously, so the test waits until the text shows the
        // coupon's amount.
        MyCouponActivityTest.waitFor { shown(R.id.W).text.toString() == activity.getString(R.string.h, "10.00") }

        assertEquals(activity.getString(R.string.e0), shown(R.id.e).text.toString())
        shown(R.id.e).performClick()
        assertEquals(listOf("recharge 20.0"), calls)
    }

    @Test
    fun theLiveCastDialogConfirmsOnlyOnceTheAgreementIsTicked() {
        // No coupons and a price of 0, so only the agreement box stands between the click and the
        // callback.
        val (service, activity) = service("")
        service.liveCastDialog(activity, "Live", 0f, false, 7L, TradeCouponType.BUY_LIVE_CAST, callback)
        val box = ShadowDialog.getLatestDialog().findViewById<CheckBox>(R.id.l)
        assertEquals(View.VISIBLE, box.visibility)
        // With the box unticked, the click must reach no callback at all.
        box.isChecked = false
        shown(R.id.e).performClick()
        assertTrue(calls.isEmpty())

        box.isChecked = true
        shown(R.id.e).performClick()
        // Once the box is ticked, the same click confirms with no coupon ids.
        assertEquals(listOf("clicked true []"), calls)
    }

    @Test
    fun theLiveCastDialogTakesTheCouponPickedOnTheSelectPage() {
        val (service, activity) = service("{\"id\":8,\"left\":500,\"quota\":\"5\",\"available\":true},"
                + "{\"id\":9,\"left\":300,\"quota\":\"3\",\"available\":true}")
        // The price is 20 and the coupons have left 500 and 300; the dialog first shows "5.00",
        // the 500 one.
        service.liveCastDialog(activity, "Live", 20f, false, 7L, TradeCouponType.BUY_LIVE_CAST, callback)
        MyCouponActivityTest.waitFor { shown(R.id.W).text.toString() == activity.getString(R.string.h, "5.00") }
        val dialog = ShadowDialog.getLatestDialog()
        shown(R.id.W).performClick()

        // The select page lists the same coupons; the user taps the 3-yuan one.
        val select = AppUnderTest.launch(AppUnderTest.nextStartedActivity())
        val rows = (select.findViewById<BaseRefreshRecyclerView<*>>(R.id.J).refreshableView as RecyclerView)
        // Two coupons in the reply, but the wait is for at least 3 items, so rows are matched by
        // their tv_price text rather than by position.
        MyCouponActivityTest.waitFor { rows.adapter!!.itemCount >= 3 }
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1000, 3000)
        (0 until rows.childCount).map { rows.getChildAt(it).findViewById<View>(R.id.coupon_root) }
            .first { it?.findViewById<android.widget.TextView>(R.id.tv_price)?.text?.toString() == "3" }.performClick()
        assertTrue(select.isFinishing)

        // The dialog is still up and now holds the picked coupon; with no balance the rest is to be recharged.
        assertTrue(dialog.isShowing)
        // The swapped coupon shows "3.00", and confirming asks for a recharge of 20 − 3 = 17.0.
        assertEquals(activity.getString(R.string.h, "3.00"), shown(R.id.W).text.toString())
        shown(R.id.e).performClick()
        assertEquals(listOf("recharge 17.0"), calls)
    }
}
