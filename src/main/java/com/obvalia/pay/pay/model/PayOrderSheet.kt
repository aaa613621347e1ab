package com.obvalia.pay.pay.model

import org.json.JSONObject

/**
 * The order sheet the server returns for a deposit order: the order id and the request text that
 * the pay provider is opened with (for PayPal a JSON text holding "approval_url").
 */
class PayOrderSheet {
    var orderId: Long = 0
        private set
    var requestString: String = ""
        private set

    companion object {
        /** A null object gives an empty sheet. */
        @JvmStatic
        fun parse(json: JSONObject?): PayOrderSheet {
            val sheet = PayOrderSheet()
            if (json != null) {
                sheet.orderId = json.optLong("orderid")
                sheet.requestString = json.optString("request")
            }
            return sheet
        }
    }
}
