/*
 * Keeps one value per thread; peek reads it, while consume reads it once and clears it.
 */
package com.obvalia.pay.component

internal class CouponRequestSnapshot<T> {
    private val snapshot = ThreadLocal<T>()

    fun set(value: T) {
        snapshot.set(value)
    }

    fun peek(): T? = snapshot.get()

    fun consume(): T? {
        val value = snapshot.get()
        snapshot.remove()
        return value
    }
}
