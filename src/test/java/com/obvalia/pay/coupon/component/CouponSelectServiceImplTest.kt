/*
 * Checks that the service found at the coupon-parse route turns only a select-coupon event that
 * carries a coupon into JSON. Any other event, or a select event with a null coupon, gives null.
 */
package com.obvalia.pay.coupon.component

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.pay.coupon.model.Coupon
import com.obvalia.talk.baseservice.coupon.CouponEventType
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.CouponSelectService
import com.obvalia.utils.Event
import com.rendavel.main.customer.RouteTables
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The coupon-parse service (CouponSelectServiceImpl), reached by its route the way the web page hands it bus events. */
@RunWith(RobolectricTestRunner::class)
class CouponSelectServiceImplTest {

    @Test
    fun onlyASelectedCouponBecomesJson() {
        // The route tables are registered before ARouter is initialised with the test application,
        // and both happen before the build(...) lookup below.
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())
        val service = ARouter.getInstance().build(RouterConstants.SERVICE_COUPON_PARSE)
            .navigation() as CouponSelectService<*>
        // The coupon comes from the model's own parse, so the JSON produced below can be checked
        // against the same id 9 and left 300.
        val coupon = Coupon().parse(JSONObject().put("id", 9L).put("left", 300))

        // The JSON gives back the parsed fields unchanged: id 9 and left 300.
        val json = service.onEventMainThread(Event(CouponEventType.kEventSelectCoupon, coupon)) as JSONObject
        assertEquals(9L, json.getLong("id"))
        assertEquals(300, json.getInt("left"))
        // A null payload and an unknown event name both yield null, so callers get JSON only for a
        // real selection.
        assertNull(service.onEventMainThread(Event(CouponEventType.kEventSelectCoupon, null)))
        assertNull(service.onEventMainThread(Event("other", coupon)))
    }
}
