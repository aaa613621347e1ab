package com.obvalia.pay.coupon

import com.obvalia.pay.coupon.model.Coupon

import java.util.ArrayList

import kotlin.jvm.JvmStatic

object CouponExtraResolver {

    /**
     * Returns the values as a coupon list, or null when the input is null
     * or contains anything that is not a [Coupon].
     */
    @JvmStatic
    fun resolve(values: ArrayList<*>?): java.util.ArrayList<Coupon>? {
        values ?: return null
        val list = arrayListOf<Coupon>()
        for (value in values) {
            // One element that is not a Coupon discards the whole list instead of being skipped.
            // An empty input gives an empty list.
            if (value !is Coupon) {
                return null
            }
            list.add(value)
        }
        return list
    }
}
