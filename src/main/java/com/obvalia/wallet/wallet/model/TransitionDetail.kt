package com.obvalia.wallet.wallet.model

import org.json.JSONObject

/**
 * One entry of the wallet's transaction list: what it was, its amount (positive for income), the
 * amount as text, when it happened, a note and the picture of the other side.
 */
class TransitionDetail(
    val title: String,
    val amount: Float,
    val amountStr: String,
    val time: String,
    val memo: String,
    val avatar: String
) {
    companion object {
        fun parse(json: JSONObject): TransitionDetail = TransitionDetail(
            json.optString("title"),
            json.optDouble("amount", 0.0).toFloat(),
            json.optString("amountStr"),
            json.optString("time"),
            json.optString("memo"),
            json.optString("avatar")
        )
    }
}
