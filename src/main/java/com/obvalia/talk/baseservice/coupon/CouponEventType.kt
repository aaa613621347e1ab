package com.obvalia.talk.baseservice.coupon

/** Event types the coupon pages post on the event bus. */
enum class CouponEventType {
    /** A coupon was chosen on the select-coupon page; the event data is the Coupon, or null for none. */
    kEventSelectCoupon,
    /** A code was exchanged for a coupon on the exchange page; the lists of available coupons reload. */
    kCouponExchangeSuccess,
}
