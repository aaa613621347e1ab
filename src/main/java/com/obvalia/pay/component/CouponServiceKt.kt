@file:JvmName("CouponServiceKt")

package com.obvalia.pay.component

import com.obvalia.pay.coupon.model.Coupon

// Combines coupons from the first combinable one onward; returns the first coupon if it can't be combined.
internal fun selectCoupon(coupons: List<Coupon>?): Coupon? {
    var combinedCoupon: Coupon? = null
    var lastSingleCoupon: Coupon? = null

    for (coupon in coupons.orEmpty()) {
        lastSingleCoupon = coupon

        if (combinedCoupon != null) {
            if (coupon.combineAble()) {
                combinedCoupon.addCoupon(coupon)
            }
            continue
        }

        if (coupon.combineAble()) {
            combinedCoupon = Coupon.combinedCoupon(coupon).also { merged ->
                merged.addCoupon(coupon)
            }
            continue
        }

        // A non-combinable first coupon ends the scan and is returned alone. After a combinable
        // one, non-combinable coupons are only skipped.
        break
    }

    // An empty or null list returns null.
    return combinedCoupon ?: lastSingleCoupon
}
