/*
 * Carries the payment parameters parsed from a route request to the later start call. EMPTY is the
 * fallback when none were stored: zeros, empty strings and a pay source of -1.
 */
package com.obvalia.pay.component

internal data class PayRequestSnapshot(
    val payMethod: Int,
    val channel: Int,
    val payType: Int,
    val amount: Int,
    val payContext: String,
    val saleOrderId: String,
    val currency: String,
    val foreignCurrencyAmount: String,
    val appId: String,
    val paySrc: Int,
) {
    companion object {
        val EMPTY = PayRequestSnapshot(
            payMethod = 0,
            channel = 0,
            payType = 0,
            amount = 0,
            payContext = "",
            saleOrderId = "",
            currency = "",
            foreignCurrencyAmount = "",
            appId = "",
            paySrc = -1,
        )
    }
}
