/*
 * Holds one parsed top-up entry before it becomes a TopUpConfig.
 */
package com.obvalia.pay.pay.model

internal data class TopUpConfigInput(
    val amountInCents: Int,
    val rewardInCents: Int
)
