/*
 * Lists coupon trade kinds, each tied to a fixed integer code; fromValue maps a code back to its
 * constant by a linear search over values().
 */
package com.obvalia.talk.baseservice.coupon

enum class TradeCouponType constructor(private val value: Int) {

    UNKNOWN(-1),
    BUY_COURSE(1),
    // cast 直播类型 就是直播 非录播
    BUY_LIVE_CAST(2),
    BUY_LIVE_CAST_PLAYBACK(3),
    BUY_COURSE_ORDER(4),
    ;

    companion object {
        fun fromValue(mValue: Int): TradeCouponType {
            for (type in values()) {
                if (type.getValue() == mValue) {
                    return type
                }
            }
            // Unmatched codes such as 0 or 5 give BUY_COURSE; UNKNOWN comes back only for -1.
            return BUY_COURSE
        }
    }

    fun getValue(): Int {
        return value
    }
}
