package com.obvalia.pay.coupon.model

import com.obvalia.talk.baseservice.coupon.TradeCouponType
import org.json.JSONObject

/**
 * The coupons that apply to one purchase: its trade type, its price in cents and the course
 * owner. gType: 0 the usable ones, 1 all.
 */
class TradeCouponList(
    val tradeType: TradeCouponType,
    val price: Int,
    val courseOwnerID: Long,
) : CouponList(0) {

    override fun getQueryUrlSuffix(): String = "/trade/wallet/coupon/trade/list"

    override fun fillQueryBody(postData: JSONObject?) {
        super.fillQueryBody(postData)
        postData?.put("trade_type", tradeType.getValue())
        postData?.put("price", price)
        postData?.put("course_owner", courseOwnerID)
    }
}
