/*
 * Loads a list of AI classroom sections and separately looks up the latest after-class entry.
 * getDataWithStatus stores status and limit and then calls the inherited getData, but only in
 * junior or sinology styles. getPostData reads those two fields into the request body, and
 * parseItem turns each JSON item into an AiClassroom. In other styles nothing loads and
 * listUpdateCallback is invoked directly. getLatestAfterClass runs on its own and publishes its
 * result through aiAfterClassInfo.
 */
package cn.obvalia.junior.appointment.aiclass.viewmodel

import android.text.TextUtils

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cn.obvalia.junior.appointment.aiclass.model.AfterClassInfo
import cn.obvalia.junior.appointment.aiclass.model.AiClassroom

import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.base.UIStyleController
import com.obvalia.compose.data.DataListViewModel
import com.obvalia.compose.extension.forEach
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

import org.json.JSONObject

@StabilityInferred(parameters = 0)
class AiClassroomListViewModel : DataListViewModel<AiClassroom>() {

    /**
     * Set by the host; notifyListUpdate invokes it, and nothing happens while it is null.
     */
    var listUpdateCallback: (() -> Unit)? = null

    /**
     * Sent as "status" by getPostData; it is only updated when the style check in
     * getDataWithStatus passes.
     */
    private var status: Int = 0
    /**
     * A value of zero or below leaves "limit" out of the request body.
     */
    private var limit: Int = 10

    private val _AiAfterClassInfo = MutableLiveData<AfterClassInfo>()
    val aiAfterClassInfo: LiveData<AfterClassInfo> = _AiAfterClassInfo

    /**
     * A null item gives null. Missing user, section or teacher objects fall back to 0 or empty
     * strings, and the built item is returned only if notEmpty() holds, otherwise null.
     */
    override fun parseItem(item: JSONObject?): AiClassroom? {
        val v =  item?.let {
            val user = item.optJSONObject("user")
            val section = item.optJSONObject("section")
            val teacher = item.optJSONObject("teacher")
            val secId = section?.optLong("secid") ?: 0
            val cid = section?.optLong("cid") ?: 0
            val title = section?.optString("title") ?: ""
            val courseTitle = section?.optString("course_title") ?: ""
            val poster = section?.optString("poster") ?: ""
            val router = section?.optString("router") ?: ""
            val status = user?.optInt("status") ?: 0

            val avatar = teacher?.optString("avartar") ?: ""
            val name = teacher?.optString("name") ?: ""

            AiClassroom(secId = secId,
                cid = cid,
                title = title,
                courseTitle = courseTitle,
                poster = poster,
                status = status,
                router = router,
                avatar = avatar,
                name = name,
                )
        }
        return if (v != null && v.notEmpty()) v else null
    }

    /**
     * The default limit of -1 means no "limit" key is sent: (2, true) posts {"status":2}, while
     * (2, true, 20) posts {"status":2,"limit":20}. limit is stored even in the branch that skips
     * loading.
     */
    fun getDataWithStatus(status: Int, isRefresh: Boolean, limit: Int = -1) {
        this.limit = limit
        when {
            UIStyleController.isJuniorStyle() || UIStyleController.isSinologyStyle() -> {
                this.status = status
                getData(isRefresh)
            }
            else -> notifyListUpdate()
        }

    }

    /**
     * Asks for up to five of the current user's orders and posts the first item whose ai_entrance
     * is non-empty; a failed request or no such item posts null.
     */
    fun getLatestAfterClass() {
        HttpTaskBuilder("/order/student/list/all")
            .addParam("isstuordershareab", true)
            .addParam("uid", AccountImpl.getInstance().uid)
            .addParam("limit", 5)
            .setListener { task ->
                val taskResult = task.result
                var afterClassInfo: AfterClassInfo? = null
                if (taskResult.success) {
                    taskResult.data?.optJSONObject("ent")?.optJSONArray("items")?.forEach { item ->
                        if (item is JSONObject) {
                            val secId = item.optLong("secid")
                            val lessonId = item.optLong("lessonid")
                            val kId = item.optLong("kid")
                            val aiEntrance = item.optString("ai_entrance")
                            val info = AfterClassInfo(secId, lessonId, kId, aiEntrance)
                            if (afterClassInfo == null && !TextUtils.isEmpty(info.aiEntrance)) {
                                afterClassInfo = info
                                // This only ends the current item's lambda, so later items are
                                // still visited, but the null check above keeps the first match.
                                return@forEach
                            }
                        }
                    }
                }

                // postValue can be called from any thread, so the listener does not need to be on
                // the main thread.
                _AiAfterClassInfo.postValue(afterClassInfo)
            }
            .execute()
    }

    override fun getPostData(): JSONObject {
        return JSONObject().apply {
            put("status", status)
            if (limit > 0) {
                put("limit", limit)
            }
        }
    }

    override fun getSuffixUrl(): String {
        return "/tcsapi/rtc/aicoursemgr/user/ai/course/section/list"
    }

    override fun notifyListUpdate() {
        listUpdateCallback?.invoke()
    }
}
