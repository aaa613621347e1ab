/*
 * Lists coupon message event kinds, and gaining a new coupon is the only one.
 */
package com.obvalia.talk.baseservice.service

enum class CouponMessageEventType {
    kGainNewCoupon
}
