/*
 * Checks which coupon kind each tab fragment sends in its list request. kindAskedBy registers an
 * empty-list reply with ApiStandIn, attaches the fragment from the given route to a
 * FragmentActivity, waits for the first recorded list request and reads gtype from its body. The
 * expired route must ask for 2 and the used route for 1; kind 0 for the available tab is checked
 * in MyCouponActivityTest.
 */
package com.obvalia.pay.coupon

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.pay.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The expired and used coupon tabs, reached by their fragment routes: each asks the server for its own kind of coupon. */
@RunWith(RobolectricTestRunner::class)
class MyCouponTabsTest {

    private fun kindAskedBy(route: String): Int {
        val api = MyCouponActivityTest.serverAndSignIn()
        api.reply("/klian/trade/wallet/coupon/list", "{\"ret\":0,\"ent\":{\"items\":[],\"more\":false}}")
        val fragment = ARouter.getInstance().build(route).navigation() as Fragment
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // This is a lambda, so each call searches the recorded requests again and the wait can see
        // a request that arrives later.
        val asked = { api.requests().firstOrNull { it.path.endsWith("/coupon/list") } }
        MyCouponActivityTest.waitFor { asked() != null }
        return JSONObject(asked()!!.body).getInt("gtype")
    }

    @Test
    fun theExpiredTabAsksForExpiredCoupons() {
        assertEquals(2, kindAskedBy("/pay/coupon/fragment/mycoupon/overdue"))
    }

    @Test
    fun theUsedTabAsksForUsedCoupons() {
        assertEquals(1, kindAskedBy("/pay/coupon/fragment/mycoupon/used"))
    }
}
