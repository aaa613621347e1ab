/*
 * Marker annotation, kept at runtime, for fields and parameters; its companion holds the status
 * codes 0 (default, unprocessed) and 1 (available).
 */
package com.obvalia.talk.baseservice.coupon

@Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class CouponAvailable {
    companion object {
        /**
         * 0-默认(未处理)
         */
        const val K_G_TYPE_DEFAULT = 0

        /**
         * 1-可用
         */
        const val K_G_TYPE_AVAILABLE = 1
    }
}
