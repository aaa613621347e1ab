/*
 * Wraps the live-room HTTP endpoints under /ugc/livecast in one ViewModel: each method packs its
 * arguments into a JSONObject, mostly keyed by "lid" for the room, and sends it through
 * HttpTaskBuilder bound to this ViewModel's lifecycle owner. Some methods hand the caller's
 * HttpTask.Listener the raw task, while others read task.result and turn it into narrower success
 * or failure callbacks on the listener interfaces. The methods share no state apart from the ENT
 * key used to read response payloads, and they can be called in any order. setWhitBoardPoint is
 * the most involved, turning draw steps into JSON strings nested inside the request.
 */
package com.obvalia.live.common.roombase.viewmodel

import android.text.TextUtils

import cn.weldalor.im.picture.PictureMessageContent

import com.obvalia.baselogic.whiteboard.model.DrawInfo
import com.obvalia.baselogic.whiteboard.model.DrawPositionControlInfo
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 直播常用 Http 协议封装 ViewModel
 */
class DirectBroadcastingViewModel : RendaVelViewModel() {

    companion object {
        /**
         * Key of the response object that holds the payload fields read by getPictureUrl.
         */
        private const val ENT = "ent"
    }

    /**
     * 打赏
     * @param roomId Long
     * @param amount Int
     * @param listener Listener
     */
    fun reward(roomId: Long, amount: Int, listener: HttpTask.Listener) {
        // If a put throws, the catch only prints the trace and the request is still sent with
        // whatever fields were already added.
        var json = JSONObject()
        try {
            json.put("lid", roomId)
            json.put("amount", amount)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The caller's listener receives the raw task, so parsing the reward result is left to the
        // caller.
        HttpTaskBuilder("/ugc/livecast/reward")
            .setParams(json)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener(listener)
            .execute()
    }

    /**
     * 举报
     * @param roomId Long
     * @param listener Listener?
     */
    fun reportBadLive(roomId: Long, listener: HttpTask.Listener?) {
        var json = JSONObject()
        try {
            json.put("lid", roomId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HttpTaskBuilder("/ugc/livecast/report")
            .setParams(json)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener(listener)
            .execute()
    }


    /**
     * 要主讲
     * @param liveId Long
     * @param question String?
     * @param price Int
     * @param listener OnSendQuestionListener
     */
    fun sendQuestion(
        liveId: Long,
        question: String?,
        price: Int,
        listener: OnSendQuestionListener?
    ) {
        var json = JSONObject()
        try {
            json.put("lid", liveId)
            // org.json drops a key whose value is null, so a null question sends no "ques" field
            // at all.
            json.put("ques", question)
            json.put("price", price)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HttpTaskBuilder("/ugc/livecast/question/ask")
            .setParams(json)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener { task ->
                val result = task.result
                if (result.success) {
                    // On success the message is an empty string rather than null.
                    listener?.onResult(true, "")
                } else {
                    listener?.onResult(false, result.errorMessage())
                }
            }
            .execute()

    }

    /**
     * 排麦
     * @param questionId Long 排麦Id
     * @param listener OnCloseQuestionListener?
     */
    fun closeQuestion(liveId: Long, questionId: Long, listener: OnCloseQuestionListener?) {
        var json = JSONObject()
        try {
            json.put("lid", liveId)
            json.put("qid", questionId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HttpTaskBuilder("/ugc/livecast/question/close")
            .setParams(json)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener { task ->
                val result = task.result
                // Only a successful result reaches the listener, and a failed close produces no
                // callback.
                if (result.success) {
                    listener?.onClosed()
                }
            }
            .execute()
    }

    /**
     * 接受或拒绝上麦
     * @param liveId Long
     * @param questionId Long
     * @param answerStatus Int 1 -> 同意，2 -> 拒绝
     * @param listener OnAnswerQuestionListener?
     */
    fun answerQuestion(
        liveId: Long,
        questionId: Long,
        answerStatus: Int,
        listener: OnAnswerQuestionListener?
    ) {
        var json = JSONObject()
        try {
            json.put("lid", liveId)
            json.put("qid", questionId)
            json.put("ans", answerStatus)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HttpTaskBuilder("/ugc/livecast/question/answer")
            .setParams(json)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener { task ->
                val result = task.result
                if (result.success) {
                    if (listener != null) {
                        // Only status 1 maps to onAccepted and 2 to onIgnored, so any other status
                        // that succeeds calls neither.
                        if (answerStatus == 1) {
                            listener.onAccepted()
                        } else if (answerStatus == 2) {
                            listener.onIgnored()
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed(result.errorMessage())
                    }
                }

            }
            .execute()
    }

    /**
     * 获取课件截图
     * @param roomId Long
     * @param onGetPictureUrl OnGetPictureUrl?
     */
    fun getPictureUrl(roomId: Long, onGetPictureUrl: OnGetPictureUrl?) {
        var json = JSONObject()
        try {
            json.put("lid", roomId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        HttpTaskBuilder("/ugc/livecast/appshare/img")
            .setParams(json)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener { task ->
                val result = task.result
                if (result.success) {
                    // Each field is read on its own from the ENT object; if ENT is absent all
                    // three are null, and a missing key inside it gives an empty string.
                    val img = result.json.optJSONObject(ENT)?.optString("img")
                    val shareTitle = result.json.optJSONObject(ENT)?.optString("title")
                    val shareUrl = result.json.optJSONObject(ENT)?.optString("sharerule")
                    onGetPictureUrl?.onSuccess(
                        if (TextUtils.isEmpty(img)) {
                            null
                        } else {
                            PictureMessageContent().setUrl(img)
                        }, shareUrl, shareTitle
                    )
                } else {
                    onGetPictureUrl?.onFailure(result.errorMessage())
                }
            }
            .execute()

    }

    /**
     * 告知后台设置课件当前到第几页
     * @param roomId Long
     * @param index Int
     */
    fun setCourseWareIndex(roomId: Long, index: Int) {
        var json = JSONObject()
        try {
            json.put("lid", roomId)
            json.put("idx", index)
        } catch (e: JSONException) {
            // Unlike the other methods, a JSON error here is shown to the user as a long toast
            // with the exception message.
            RendavelToastUtils.showLENGTH_LONG(e.message)
        }

        // Fire-and-forget: with no listener, the caller never learns whether the page index was
        // stored.
        HttpTaskBuilder("/ugc/livecast/courseware/setidx")
            .setParams(json)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener(null)
            .execute()
    }

    /**
     * 上报是否掉价格
     * @param roomId Long
     * @param listener Listener?
     */
    fun reportPopFee(roomId: Long, listener: HttpTask.Listener?) {
        var json = JSONObject()
        try {
            json.put("lid", roomId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HttpTaskBuilder("/ugc/livecast/popfee")
            .setParams(json)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener(listener)
            .execute()
    }

    /**
     * 向后台发送画板设置。
     * @param lid Long 课程id
     * @param positionControlInfo DrawPositionControlInfo 位置，缩放信息
     * @param url String  image url
     * @param onSetWhiteBoardPoint OnSetWhiteBoardPoint?
     */
    fun setWhitBoardPoint(
        lid: Long,
        drawInfos: ArrayList<DrawInfo>?,
        positionControlInfo: DrawPositionControlInfo?,
        url: String?,
        drawSequence: Long,
        onSetWhiteBoardPoint: OnSetWhiteBoardPoint?
    ) {
        // json is the request body, and status is built separately so it can be sent as the string
        // value of "drawstate".
        var json = JSONObject()
        var status = JSONObject()

        try {
            json.put("lid", lid)
            json.put("url", url)
            // The request always carries version 1, whatever the draw data holds.
            json.put("version", 1)

            // The view area is included only when position info is given, otherwise "viewarea" is
            // left out of the state.
            positionControlInfo?.let {
                status.put("viewarea", it.toJson())
            }

            // The image URL goes both at the top level and inside the draw state.
            status.put("imageurl", url)
            status.put("seq", drawSequence)

            // A null or empty list leaves out both "drawinfos" in the body and "paths" in the
            // state, rather than sending empty arrays.
            if (drawInfos != null) {
                if (drawInfos.isNotEmpty()) {
                    val drawInf = JSONArray()
                    val paths = JSONArray()

                    drawInfos.forEach {
                        val drawStep = JSONObject()
                        val path = JSONArray()
                        // Each DrawInfo is indexed from 0 to length - 1, and every point becomes
                        // one toJson entry in that step's path array.
                        for (i in 0 until it.length) {
                            path.put(it.get(i).toJson())
                        }

                        drawStep.put("path", path)
                        drawStep.put("uid", it.uid)
                        drawStep.put("cate", it.cate)
                        // Each step is added as its JSON text, not as a nested object, and the
                        // same text goes into both arrays; two DrawInfos give two identical
                        // strings in "drawinfos" and in "paths".
                        drawInf.put(drawStep.toString())
                        paths.put(drawStep.toString())
                    }

                    json.put("drawinfos", drawInf)
                    status.put("paths", paths)
                }
            }
            // The whole state is stored as one string, so the server gets escaped JSON inside the
            // body rather than a nested object.
            json.put("drawstate", status.toString())

        } catch (e: JSONException) {
        }


        HttpTaskBuilder("/ugc/livecast/whiteboard/set")
            .setParams(json)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener { task ->
                val result = task.result
                // A success or a failure message from the result is passed on to the optional
                // listener.
                if (result.success) {
                    onSetWhiteBoardPoint?.onSetWhiteBoardPointSuccess()
                } else {
                    onSetWhiteBoardPoint?.onSetWhiteBoardPointFailed(result.errorMessage())
                }
            }
            .execute()
    }

}
