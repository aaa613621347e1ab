/*
 * Serves the coupon selection route in two steps. parseData stores the request parameters as JSON
 * for the calling thread. startService, on that same thread, takes the stored request, parses its
 * coupon array and returns the chosen or combined coupon as JSON. The two calls must run on one
 * thread in that order, or startService sees no request and answers with an empty object.
 */
package com.obvalia.pay.component

import android.app.Activity
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.log.Param
import com.obvalia.pay.coupon.model.Coupon
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider
import org.json.JSONException
import org.json.JSONObject

@Route(path = "/pay/service/coupon/select")
class CouponService : RendaVelProvider() {
    private val requestSnapshot = CouponRequestSnapshot<JSONObject>()

    /**
     * Reading gives an empty object when nothing is stored, and it leaves the stored snapshot in
     * place.
     */
    var data: JSONObject
        get() = requestSnapshot.peek() ?: JSONObject()
        set(value) {
            requestSnapshot.set(value)
        }

    override fun parseData(param: Param) {
        data = JSONObject(param.toString())
    }

    override fun startService(activity: Activity?): RouteResult {
        val request = requestSnapshot.consume()
        val couponArray = request?.optJSONArray("coupon")
        val couponList = buildList {
            if (couponArray != null) {
                for (index in 0 until couponArray.length()) {
                    try {
                        add(Coupon().parse(couponArray.getJSONObject(index)))
                    } catch (_: JSONException) {
                        // Skip malformed coupon entries.
                    }
                }
            }
        }

        val combinedCoupon = selectCoupon(couponList)
        return RouteResult(true, combinedCoupon?.toJson() ?: JSONObject())
    }
}
