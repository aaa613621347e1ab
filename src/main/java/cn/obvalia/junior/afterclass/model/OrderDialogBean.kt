package cn.obvalia.junior.afterclass.model

import org.json.JSONObject

/**
 * One ready-made share message of an order ("/kidhomework/sharecontentbyorderid/get" items).
 */
class OrderDialogBean(val id: Int, val content: String) {
    companion object {
        @JvmStatic
        fun parse(json: JSONObject): OrderDialogBean = OrderDialogBean(json.optInt("id"), json.optString("content"))
    }
}
