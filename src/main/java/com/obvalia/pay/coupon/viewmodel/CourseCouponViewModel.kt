/*
 * Sends a redeem code and card number to the activation endpoint and reports the outcome through a
 * callback.
 */
package com.obvalia.pay.coupon.viewmodel

import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

class CourseCouponViewModel : RendaVelViewModel() {

    /**
     * 兑换优惠码
     */
    fun exchange(redeemCode: String, cardNumber: Int, callBack: (Boolean, String) -> Unit) {
        HttpTaskBuilder("/kidapi/studentoperation/redeem-code/activation")
            .addParam("redeem_code", redeemCode)
            .addParam("card_number", cardNumber)
            .setListener {
                // Passes the success flag and error message from the response's result.
                callBack.invoke(it.result.success, it.result.errorMessage())
            }.execute()
    }
}
