/*
 * Carries payment-sheet parameters: the four constructor values are fixed, and the optional fields
 * are set through chained setters.
 */
package com.obvalia.pay.pay.model

import com.obvalia.pay.pay.operation.PayOperation

class PaySheetBuilder(val payType: Int, val payMethod: Int, val orderInfo: PayOperation.OrderInfo, val amount: Int) {
    /**
     * Unset optional fields stay at empty strings or -1. Because the property setters are private,
     * the builder methods below are the only way to change them.
     */
    var appId: String = ""
        private set
    var paySrc: Int = -1
        private set
    var currency: String = ""
        private set
    var foreignCurrAmount: String = ""
        private set
    var receiver: Long = -1L
        private set
    var channel: Int = -1
        private set


    /**
     * Each setter returns this, so calls chain, e.g.
     * builder.setBuilderAppId(id).setBuilderChannel(1).
     */
    fun setBuilderAppId(appId: String): PaySheetBuilder {
        this.appId = appId
        return this
    }

    fun setBuilderChannel(channel: Int): PaySheetBuilder {
        this.channel = channel
        return this
    }

    fun setBuilderCurrency(currency: String): PaySheetBuilder {
        this.currency = currency
        return this
    }

    fun setBuilderForeignAmount(foreignAmount: String): PaySheetBuilder {
        this.foreignCurrAmount = foreignAmount
        return this
    }

    fun setBuilderPaySrc(paySrc: Int): PaySheetBuilder {
        this.paySrc = paySrc
        return this
    }

    fun setBuilderReceiver(receiver: Long): PaySheetBuilder {
        this.receiver = receiver
        return this
    }
}
