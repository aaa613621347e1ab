/*
 * Holds string constants for the wallet analytics event and its tap tags.
 */
package com.obvalia.pay.pay.model

class Constants {
    companion object {
        const val kEventMyWallet = "my_wallet"
        const val kTagMyWalletClickJoinIn = "点击[加群报名]"
        const val kTagMyWalletClickPayPal = "点击Paypal充值"
        const val kTagMyWalletClickAliPay = "点击支付宝充值"
        const val kTagMyWalletClickWeiXinPay = "点击微信充值"
    }
}
