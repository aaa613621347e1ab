/*
 * Callback for a coupon dialog: a confirm or cancel choice with the chosen coupon ids as a
 * JSONArray, or a recharge request or its cancellation.
 */
package com.obvalia.talk.baseservice.coupon

import org.json.JSONArray

interface CouponDialogCallback {

    /**
     * 选择所选择的优惠券
     */
    fun onDlgClicked(isConfirm : Boolean, couponIds: JSONArray)

    /**
     * 去充值
     */
    fun onRecharge(amount: Double)

    /**
     * 取消充值
     */
    fun onCancelRecharge()

}
