/*
 * Holds the wallet event identifier as a compile-time constant.
 */
package com.obvalia.wallet.wallet.model

class Constants {
    companion object {
        //钱包
        const val EVENT_ID_WALLET = "my_wallet"
    }
}
