/*
 * Launches the combined-coupon detail screen through its static launch helper and checks what it
 * does with the list it is given. launch starts the screen from a plain host activity; the test
 * takes the intent the host recorded and runs it through AppUnderTest.launch to get a live screen.
 * Two parsed Coupon objects must give two list rows, while a list holding a String must make the
 * screen finish at once.
 */
package com.obvalia.pay.coupon

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import cn.cydevex.ui.widget.queryview.view.BaseRefreshRecyclerView
import com.obvalia.pay.R
import com.obvalia.pay.coupon.model.Coupon
import com.obvalia.talk.baseservice.coupon.TradeCouponType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows

/** A combined coupon's detail, opened from its coupon row: each coupon it holds gets its own row; nothing else is accepted. */
@RunWith(RobolectricTestRunner::class)
class CombinedCouponDetailActivityTest {

    @Test
    fun listsTheHeldCouponsAndRefusesAnythingElse() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Each Coupon is built by parse from a JSON object with only id and left.
        val coupons = arrayListOf(Coupon().parse(JSONObject("{\"id\":1,\"left\":300}")), Coupon().parse(JSONObject("{\"id\":2,\"left\":200}")))
        CombinedCouponDetailActivity.launch(host, TradeCouponType.BUY_COURSE, coupons)
        val screen = start.StartCommand.AppUnderTest.launch(Shadows.shadowOf(host).nextStartedActivity)
        // The list view wraps a RecyclerView, reached through refreshableView, and the rows are
        // counted on that RecyclerView's adapter.
        val rows = screen.findViewById<BaseRefreshRecyclerView<*>>(R.id.coupon_list_view).refreshableView as RecyclerView
        assertEquals(2, rows.adapter!!.itemCount)

        // The same launch with an element that is not a Coupon must make the screen finish at
        // once.
        CombinedCouponDetailActivity.launch(host, TradeCouponType.BUY_COURSE, arrayListOf("not a coupon"))
        val refused = start.StartCommand.AppUnderTest.launch(Shadows.shadowOf(host).nextStartedActivity)
        assertTrue(refused.isFinishing)
    }
}
