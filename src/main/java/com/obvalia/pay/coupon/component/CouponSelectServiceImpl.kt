/*
 * Turns a coupon selection event into JSON for callers of the routed parse service; any other
 * event gives null.
 */
package com.obvalia.pay.coupon.component

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.pay.coupon.model.Coupon
import com.obvalia.talk.baseservice.coupon.CouponEventType
import com.obvalia.talk.baseservice.service.CouponSelectService
import com.obvalia.utils.Event

import org.json.JSONObject

@Route(path = "/pay/service/coupon/parse")
class CouponSelectServiceImpl : CouponSelectService<JSONObject> {
    override fun onEventMainThread(event: Event): JSONObject? {
        // Only select coupon events are handled, and only when their data is a Coupon; any other
        // data also falls through to null.
        if (CouponEventType.kEventSelectCoupon == event.type) {
            (event.data as? Coupon)?.let {
                return it.toJson()
            }
        }
        return null
    }

    override fun init(context: Context?) {
    }

}
