/*
 * Defines per-account persistence for a list that is read and written as a whole.
 */
package com.obvalia.pay.coupon.model

@JvmSuppressWildcards
internal interface AccountCouponStore<T> {
    fun read(accountId: Long): List<T>
    fun write(accountId: Long, values: List<T>)
}
