package com.obvalia.course.buy.model

import com.obvalia.account.image.MemberInfo
import com.obvalia.course.base.Course
import com.obvalia.course.base.CoursePurchase
import com.obvalia.course.base.GroupBuyInfo
import com.obvalia.course.model.PurchaseItem
import com.obvalia.talk.baseservice.query.QueryList
import org.json.JSONObject

/**
 * The courses a member has bought, page by page: each item is a purchase with its course under
 * "info", as the unfinished-course reply carries them. The member's own list ([own]) also holds
 * their open group buys ("itemtype" 1) and minor courses ("itemtype" 2).
 */
class CoursePurchaseList @JvmOverloads constructor(
    private val uid: Long,
    private var limit: Int = 0,
    private val own: Boolean = false
) : QueryList<PurchaseItem>() {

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

    private val users = HashMap<Long, MemberInfo>()

    /** The courses' owners, under "users" by uid. */
    override fun parseExtension(extension: JSONObject?) {
        val array = extension?.optJSONArray("users") ?: return
        for (i in 0 until array.length()) {
            array.optJSONObject(i)?.let { val member = MemberInfo().parseJson(it); users[member.uid] = member }
        }
    }

    override fun parseItem(itemJSON: JSONObject?): PurchaseItem? {
        if (itemJSON == null) {
            return null
        }
        if (own && itemJSON.optInt("itemtype") == 1) {
            val groupBuy = GroupBuyInfo().parse(itemJSON)
            groupBuy.course?.apply { owner = users[ownerId] ?: MemberInfo(ownerId) }
            return PurchaseItem(PurchaseItem.PurchaseType.kGroupBuy, groupBuy)
        }
        if (own && itemJSON.optInt("itemtype") == 2) {
            return MinorCourseInfo.parse(itemJSON)?.let { PurchaseItem(PurchaseItem.PurchaseType.kMinorCourse, it) }
        }
        val purchase = CoursePurchase().parse(itemJSON)
        itemJSON.optJSONObject("info")?.let {
            purchase.course = Course().parse(it).apply { owner = users[ownerId] ?: MemberInfo(ownerId) }
        }
        return PurchaseItem(PurchaseItem.PurchaseType.kPurchase, purchase)
    }
}
