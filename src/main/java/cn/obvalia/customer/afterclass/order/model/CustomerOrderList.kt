package cn.obvalia.customer.afterclass.order.model

import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.query.QueryList
import com.rendavel.rating.model.Order
import org.json.JSONObject

/**
 * The customer's class records, page by page ("/order/student/list"): every order with its
 * recording, comment, reply, report and homework, and the peer in "userinfo". Without a uid the
 * signed-in account's records are asked for; an owner asks for that user's records.
 */
class CustomerOrderList(private val uid: Long, private val ownerId: Long = 0) : QueryList<Order>() {

    override fun fillQueryBody(postData: JSONObject?) {
        super.fillQueryBody(postData)
        // A uid or owner of zero or below is left out of the request.
        if (uid > 0L) {
            postData?.put("uid", uid)
        }
        if (ownerId > 0L) {
            postData?.put("owner", ownerId)
        }
    }

    override fun getQueryUrlSuffix(): String {
        return "/order/student/list"
    }

    override fun parseItem(itemJSON: JSONObject?): Order? {
        val json = itemJSON ?: return null
        val order = Order().parse(json)
        order.setCourseData(json.optBoolean("purchased"), json.optLong("kid"),
            CourseType.fromValue(json.optInt("coursetype")), json.optString("coursename"))
        return order
    }

    fun removeOrder(order: Order) {
        items.remove(order)
        notifyListUpdate()
    }
}
