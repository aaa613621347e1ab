package com.obvalia.pay.pay.model

/**
 * One top-up choice: the amount paid and the reward added on top, both in cents.
 */
data class TopUpConfig(val amount: Int, val reward: Int) {
    fun amount(): Int = amount

    fun reward(): Int = reward
}
