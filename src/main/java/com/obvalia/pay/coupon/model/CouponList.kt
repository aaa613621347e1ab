package com.obvalia.pay.coupon.model

import com.obvalia.talk.baseservice.query.QueryList
import org.json.JSONObject

/**
 * The account's coupons, page by page. gType picks which: 0 available, 1 used, 2 expired.
 */
open class CouponList(var gType: Int) : QueryList<Coupon>() {

    override fun getQueryUrlSuffix(): String = "/trade/wallet/coupon/list"

    override fun fillQueryBody(postData: JSONObject?) {
        super.fillQueryBody(postData)
        postData?.put("gtype", gType)
    }

    override fun parseItem(itemJSON: JSONObject?): Coupon? = itemJSON?.let { Coupon().parse(it) }

    /** Adds a coupon as it is, without folding it into a combined coupon. */
    fun addItemNotCombine(coupon: Coupon) {
        items.add(coupon)
        notifyListUpdate()
    }
}
