package com.obvalia.pay.pay.model

/**
 * One top-up choice: the amount paid and the reward added on top, both held in cents and handed
 * out by amount() and reward() in yuan.
 */
data class TopUpConfig(val amount: Int, val reward: Int) {
    fun amount(): Int = amount / 100

    fun reward(): Int = reward / 100
}
