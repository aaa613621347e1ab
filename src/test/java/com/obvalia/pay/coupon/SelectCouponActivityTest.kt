/*
 * Launches the coupon-select screen from its route with trade extras, then checks the pick flow
 * and the top bar. In the first test, the class registers itself on the default EventBus, and
 * onEventMainThread stores the data of each select-coupon event in picked, so the tapped coupon
 * can be checked after the screen closes. The RecyclerView has no real window, so the test
 * measures it and lays it out at 1000 by 3000 pixels by hand before reading any rows. The second
 * test leaves the list empty and checks the bar's title and its Rules link.
 */
package com.obvalia.pay.coupon

import androidx.recyclerview.widget.RecyclerView
import cn.cydevex.ui.widget.queryview.view.BaseRefreshRecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.pay.R
import com.obvalia.pay.coupon.model.Coupon
import com.obvalia.talk.baseservice.coupon.CouponEventType
import com.obvalia.utils.Event
import de.greenrobot.event.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Coupon picking for a purchase, opened by its route as the buy dialogs do: the tapped coupon goes back as an event; the bar's Rules open the rules page. */
@RunWith(RobolectricTestRunner::class)
class SelectCouponActivityTest {

    /**
     * Filled only by onEventMainThread; single() later requires exactly one select-coupon event.
     */
    private val picked = ArrayList<Any?>()

    /**
     * EventBus finds this handler by its method name through reflection, so nothing in the code
     * calls it directly.
     */
    @Suppress("unused")
    fun onEventMainThread(event: Event) {
        if (event.type == CouponEventType.kEventSelectCoupon) picked.add(event.data)
    }

    @Test
    fun theTappedCouponIsSentBackAndThePageCloses() {
        val api = MyCouponActivityTest.serverAndSignIn()
        api.reply("/klian/trade/wallet/coupon/trade/list", "{\"ret\":0,\"ent\":{\"items\":[{\"id\":9,\"left\":500,"
                + "\"quota\":\"5\",\"available\":true}],\"more\":false}}")
        EventBus.getDefault().register(this)
        // The extras carry trade type 1, available 0, price 30 and course owner 7, all read by the
        // screen when it starts.
        val postcard = ARouter.getInstance().build("/pay/coupon/select").withInt("trade_type", 1).withInt("available", 0)
            .withFloat("price", 30f).withLong("course_owner", 7L)
        com.alibaba.android.arouter.core.LogisticsCenter.completion(postcard)
        val screen = start.StartCommand.AppUnderTest.launch(android.content.Intent(
            org.robolectric.RuntimeEnvironment.getApplication(), postcard.destination).putExtras(postcard.extras))
        val list = screen.findViewById<BaseRefreshRecyclerView<*>>(R.id.J)
        val rows = list.refreshableView as RecyclerView
        // The reply holds one coupon, yet the wait is for at least 2 adapter items, so not every
        // row is a coupon; that is why the row below is picked by whether it contains coupon_root.
        MyCouponActivityTest.waitFor { rows.adapter!!.itemCount >= 2 }

        // The price of 30 passed in the extras goes out as 30 × 100 = 3000 in the list request.
        assertEquals(30 * 100, JSONObject(api.requests().last { it.path.endsWith("/trade/list") }.body).getInt("price"))
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(3000, android.view.View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1000, 3000)
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<android.view.View>(R.id.coupon_root) != null }
        // The row wraps its coupon, and the tap target holds what it shows.
        val target = row.findViewById<android.view.ViewGroup>(R.id.coupon_root)
        // The row must have a real height that is less than the whole 3000-pixel list, and the tap
        // target inside it must not be collapsed.
        assertTrue(row.height in 1 until 3000 && target.height > 0)
        assertEquals("5", target.findViewById<android.widget.TextView>(R.id.tv_price).text.toString())
        target.performClick()
        // Unregistering after the click keeps this test instance from receiving events from other
        // tests.
        EventBus.getDefault().unregister(this)

        // The single event's data is the Coupon with id 9 from the reply.
        assertEquals(9L, (picked.single() as Coupon).couponId)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theBarShowsItsTitleAndItsRulesOpenTheRulesPage() {
        val api = MyCouponActivityTest.serverAndSignIn()
        api.reply("/klian/trade/wallet/coupon/trade/list", "{\"ret\":0,\"ent\":{\"items\":[],\"more\":false}}")
        val postcard = ARouter.getInstance().build("/pay/coupon/select").withFloat("price", 30f)
        com.alibaba.android.arouter.core.LogisticsCenter.completion(postcard)
        val screen = start.StartCommand.AppUnderTest.launch(android.content.Intent(
            org.robolectric.RuntimeEnvironment.getApplication(), postcard.destination).putExtras(postcard.extras))
        val bar = screen.findViewById<android.view.View>(R.id.navBar)
        assertEquals("Choose a coupon", bar.findViewById<android.widget.TextView>(com.obvalia.talk.baselogic.R.id.o1).text.toString())
        val rules = bar.findViewById<android.widget.TextView>(com.obvalia.talk.baselogic.R.id.p1)
        assertEquals("Rules", rules.text.toString())
        rules.performClick()
        // The Rules link starts the web view activity, which is checked by its class name.
        assertEquals("com.obvalia.web.ui.RendaVelWebViewActivity",
            start.StartCommand.AppUnderTest.nextStartedActivity()!!.component!!.className)
    }
}
