/*
 * Asks the server whether the given owner can have a free talk. The text and the flag, or a bare
 * failure, reach the caller through FreeTalkCheckCallback.
 */
package cn.obvalia.talk.module.trade.course

import cn.obvalia.talk.common.ApiClient

import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

import org.json.JSONException
import org.json.JSONObject

class CourseTradeViewModel : RendaVelViewModel() {
    fun checkFreeTalkText(ownerId: Long, success: (String, Boolean) -> Unit, error: () -> Unit) =
        ApiClient.post("/kidapi/reserve/freetalk/check/gettext", JSONObject().apply {
            try {
                put("owner", ownerId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, FreeTalkCheckCallback(success, error))
}
