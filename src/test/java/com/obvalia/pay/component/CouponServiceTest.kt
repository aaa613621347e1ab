/*
 * Calls the coupon-select route with a list of coupon maps and checks the JSON object it returns.
 * Before each test, the route tables are registered and ARouter is initialized. select packs the
 * coupons into an ArrayList under the key "coupon", calls the route with a null context, asserts
 * that the route accepted the request and returns its data. Combining and skipping are checked
 * through the combined flag, the summed left value and the sub_coupons ids.
 */
package com.obvalia.pay.component

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.rendavel.main.customer.RouteTables
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The coupon-select service, reached by its route the way the web page's coupon bridge calls it. */
@RunWith(RobolectricTestRunner::class)
class CouponServiceTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun routes() {
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())
    }

    /**
     * Every map has available set to true; the tests vary only id, left and combine.
     */
    private fun coupon(id: Long, left: Int, combine: Boolean) =
        hashMapOf<String, Any>("id" to id, "left" to left, "combine" to combine, "available" to true)

    // The list goes into the route's extras as a Serializable, as a Param's list values do.
    private fun select(vararg coupons: HashMap<String, Any>): JSONObject {
        val request = Param()
        request.put("coupon", ArrayList(coupons.toList()))
        val result = RouterConstants.openUrl(null, "/pay/service/coupon/select", request)
        assertTrue(result.result)
        return result.data
    }

    @Test
    fun combinableCouponsAreAddedUpAndOthersAfterThemSkipped() {
        // Coupons 1 and 3 can combine, so left is 500 + 200 = 700 and sub_coupons holds ids 1 and
        // 3. Coupon 2 cannot combine and is left out.
        val combined = select(coupon(1, 500, true), coupon(2, 300, false), coupon(3, 200, true))
        assertTrue(combined.getBoolean("combined"))
        assertEquals(700, combined.getInt("left"))
        val subs = combined.getJSONArray("sub_coupons")
        assertEquals(listOf(1L, 3L), (0 until subs.length()).map { subs.getJSONObject(it).getLong("id") })
    }

    @Test
    fun aFirstCouponThatCannotCombineIsReturnedAlone() {
        // When the first coupon cannot combine, the result is that coupon on its own, with id 2
        // and left 300, and coupon 3 does not appear.
        val single = select(coupon(2, 300, false), coupon(3, 200, true))
        assertEquals(2L, single.getLong("id"))
        assertEquals(300, single.getInt("left"))
        // With no coupons at all, the route still reports success and returns an empty JSON
        // object.
        assertEquals(0, select().length())
    }
}
