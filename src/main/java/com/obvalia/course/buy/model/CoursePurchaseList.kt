package com.obvalia.course.buy.model

import com.obvalia.course.base.Course
import com.obvalia.course.base.CoursePurchase
import com.obvalia.course.model.PurchaseItem
import com.obvalia.talk.baseservice.query.QueryList
import org.json.JSONObject

/**
 * The courses a member has bought, page by page: each item is a purchase with its course under
 * "info", as the unfinished-course reply carries them.
 */
class CoursePurchaseList(private val uid: Long) : QueryList<PurchaseItem>() {
    private var limit = 0

    /** The page size sent to the server; 0 leaves it to the server. */
    fun setLimit(limit: Int) {
        this.limit = limit
    }

    override fun getQueryUrlSuffix(): String = "/ugc/curriculum/buy/list"

    override fun fillQueryBody(postData: JSONObject?) {
        super.fillQueryBody(postData)
        postData?.put("uid", uid)
        if (limit > 0) {
            postData?.put("limit", limit)
        }
    }

    override fun parseItem(itemJSON: JSONObject?): PurchaseItem? {
        if (itemJSON == null) {
            return null
        }
        val purchase = CoursePurchase().parse(itemJSON)
        itemJSON.optJSONObject("info")?.let { purchase.course = Course().parse(it) }
        return PurchaseItem(PurchaseItem.PurchaseType.kPurchase, purchase)
    }
}
