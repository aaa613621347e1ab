/*
 * Sends order and lesson share requests and hands the replies back to callers. Each function
 * builds one HttpTaskBuilder request, binds it to the lifecycle owner taken from the given
 * context, and calls execute. Replies are read from task.result and passed on in one of three
 * ways: to a listener interface declared here, to a lambda, or to the generic callback in
 * ConsumptionLevelOperation. Parameters go in either through addParam or as a JSONObject given to
 * setParams. The functions keep no shared state, so they can be called in any order.
 */
package cn.obvalia.junior.afterclass.operation

import android.content.Context
import android.graphics.Color
import cn.weldalor.im.picture.PictureMessageContent
import cn.obvalia.junior.afterclass.model.OrderDialogBean
import cn.obvalia.junior.afterclass.model.ShareCoinSuccessInfo
import com.obvalia.compose.extension.forEach
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONException
import org.json.JSONObject

object JuniorOrderOperation {
    const val SHARE_IMAGE_TYPE_STUDY_DIARY = 0
    const val SHARE_IMAGE_TYPE_ASSESSMENT = 1

    interface OnGetAssessmentLessonHomeworkStatus {
        fun onGetAssessmentLessonHomeworkStatus(starCoinCount: Int, shared: Boolean)
    }

    interface OnGetShareImage {
        fun onGetShareImage(image: PictureMessageContent, channel: Int, color: Int)

        fun onGetShareImageFailed(message: String?)
    }

    interface OnNotifyShareSuccess {
        fun onNotifyShareSuccess(hasStar: Boolean)
    }

    fun getAssessmentLessonHomeworkStatus(
        context: Context?, homeworkId: Long, lessonId: Long, uid: Long,
        listener: OnGetAssessmentLessonHomeworkStatus?
    ) {
        HttpTaskBuilder("/kidhomework/eval/hasrewarestar/evalunitscore")
            .addParam("homeworkid", homeworkId)
            .addParam("lessonid", lessonId)
            .addParam("uid", uid)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .setLoadingOptions(true, true)
            .setListener { task ->
                if (task.result.success) {
                    // Accepts the fields either wrapped in an ent object or placed directly in
                    // data. If ent exists but is not an object, optJSONObject gives null.
                    val ent = if (task.result.data.has("ent")) task.result.data.optJSONObject("ent")
                    else task.result.data
                    // When ent is null, the listener gets 0 coins and shared = false. Missing keys
                    // also fall back to 0 and false through optInt and optBoolean.
                    listener?.onGetAssessmentLessonHomeworkStatus(
                        ent?.optInt("coincnt") ?: 0,
                        ent?.optBoolean("isshare") ?: false
                    )
                } else {
                    // A failed request still reaches the success-style callback, here with 0 coins
                    // and shared = true, so the listener never learns about the failure.
                    listener?.onGetAssessmentLessonHomeworkStatus(0, true)
                }
            }
            .execute()
    }

    // imageType: SHARE_IMAGE_TYPE_STUDY_DIARY or SHARE_IMAGE_TYPE_ASSESSMENT
    fun getShareImage(
        context: Context?, imageType: Int, lessonId: Long, orderId: Long,
        uid: Long, listener: OnGetShareImage?
    ) {
        // Any JSONException is swallowed, so a put that throws just leaves its key out of the
        // request body.
        val params = JSONObject().apply {
            try {
                put("orderid", orderId)
                put("uid", uid)
                put("lessonid", lessonId)
                put("imagetype", imageType)
            } catch (e: JSONException) {
            }
        }
        HttpTaskBuilder("/order/student/share/get/image")
            .setParams(params)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .setListener { task ->
                if (task.result.success) {
                    val ent = task.result.data?.optJSONObject("ent")
                    val ext = task.result.data?.optJSONObject("ext")
                    // The fallback colour is used when ext or the key is absent, or the value
                    // does not parse as a colour.
                    val bgColor = try {
                        Color.parseColor(ext?.optString("sharebackcolor", "#32D2FF") ?: "#32D2FF")
                    } catch (e: IllegalArgumentException) {
                        Color.parseColor("#32D2FF")
                    }
                    // A fresh content object is created for each reply. When ent is missing it is
                    // passed on unparsed.
                    val content = PictureMessageContent()
                    if (ent != null) {
                        listener?.onGetShareImage(
                            content.parse(ent.toString()),
                            ext?.optInt("channel") ?: 0,
                            bgColor
                        )
                    } else {
                        // A successful reply without ent goes to onGetShareImage rather than to
                        // the failure callback, with empty content, channel 0 and the parsed or
                        // fallback colour.
                        listener?.onGetShareImage(content, 0, bgColor)
                    }
                } else {
                    // Only a failed request reaches onGetShareImageFailed.
                    listener?.onGetShareImageFailed(task.result.errorMessage())
                }
            }
            .execute()
    }

    // get share messages of an order
    fun getShareImageMessage(
        context: Context?, orderId: Long,
        onGetShareMessages: (messages: ArrayList<OrderDialogBean>) -> Unit
    ) {
        HttpTaskBuilder("/kidhomework/sharecontentbyorderid/get")
            .addParam("orderid", orderId)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .setListener { task ->
                val messages = ArrayList<OrderDialogBean>()
                // The lambda runs once per reply. On failure, or when ent or items is missing, it
                // gets an empty list.
                if (task.result.success) {
                    task.result.data.optJSONObject("ent")?.let { ent ->
                        ent.optJSONArray("items")?.forEach { item ->
                            if (item is JSONObject) {
                                messages.add(OrderDialogBean.parse(item))
                            }
                        }
                    }
                }
                onGetShareMessages(messages)
            }
            .execute()
    }

    // 获取学习报告分享成功弹框内容
    fun getShareSuccessData(
        context: Context?,
        uid: Long,
        orderid: Long,
        lessonid: Long,
        stype: Long,
        coin: Long,
        listener: ConsumptionLevelOperation.OnGetApplyAuditionStatus<ShareCoinSuccessInfo>?
    ) {
        val params = JSONObject()
        try {
            params.put("uid", uid)
            params.put("orderid", orderid)
            params.put("lessonid", lessonid)
            params.put("stype", stype)
            params.put("coin", coin)
        } catch (e: JSONException) {
        }
        HttpTaskBuilder("/cottage/growthdiary/share/info/get")
            .setParams(params)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .setListener {
                if (it.result.success) {
                    // A successful request can still be reported as a failure when parse returns
                    // null. In that case errorMessage comes from a successful result.
                    val info = ShareCoinSuccessInfo.parse(it.result.data)
                    if (info == null) {
                        listener?.onGetApplyAuditionStatusFail(it.result.errorMessage())
                    } else {
                        listener?.onGetApplyAuditionStatusSuccess(info)
                    }
                } else {
                    listener?.onGetApplyAuditionStatusFail(it.result.errorMessage())
                }
            }
            .execute()
    }

    // notify share success
    fun notifyShareSuccess(
        context: Context?,
        orderId: Long,
        listener: OnNotifyShareSuccess?
    ) {
        HttpTaskBuilder("/order/student/order/shareweeklycoin")
            .addParam("orderid", orderId)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .setListener { task ->
                if (task.result.success) {
                    // On failure the listener is never called, so a caller waiting on it gets no
                    // reply.
                    listener?.run {
                        val ent = task.result.data.optJSONObject("ent")
                        // Only an explicit grant of true counts as a star. A missing ent or a
                        // missing key gives false.
                        onNotifyShareSuccess(ent?.optBoolean("grant") == true)
                    }

                }
            }
            .execute()
    }

    // 上报 听力课回放点击行为
    fun reportShowPlayBackAction(context: Context?, roomid: Long, startts: Long) {
        // As in the other builders, a JSONException on put is ignored and that key is dropped.
        val body = JSONObject()
        try {
            body.put("roomid", roomid)
            body.put("from", 3)
            body.put("startts", startts)
        } catch (e: JSONException) {
        }
        // The empty listener means the reply is discarded, and the caller gets no feedback on
        // whether the report went through.
        HttpTaskBuilder("/rtcsyncrecord/audioplay")
            .setParams(body)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .setListener {}
            .execute()
    }
}
