/*
 * Wraps the call signalling HTTP API. Each function builds a JSON parameter object, sends it
 * through HttpTaskBuilder to one endpoint, and hands the outcome to a Kotlin callback, an
 * HttpTask.Listener or nothing. The functions follow a call's stages: starting or answering,
 * acknowledging a ring, periodic ticks while talking, and closing, which chains an order lookup
 * and posts a session-close event on the EventBus. A JSONException while building parameters is
 * caught and printed, so the request still goes out with whatever fields were added before the
 * failure. The object keeps no mutable state, only JSON key names.
 */
package com.rendavel.freetalk.operation

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.freetalk.R
import com.rendavel.freetalk.interfaces.Session
import com.rendavel.freetalk.model.Constants
import com.rendavel.freetalk.model.RoomInfo
import com.rendavel.freetalk.model.SessionCloseInfo
import com.rendavel.rtc.rtc.RTCEngineDesc
import com.rendavel.rtc.rtc.RTCEngineFactory
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.CallEventType
import com.obvalia.course.base.CoursePurchase
import com.obvalia.course.base.Level
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.network.HttpTask
import com.obvalia.network.util.NetworkUtil
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.utils.Event
import com.obvalia.utils.StringUtil
import com.obvalia.utils.Util
import com.obvalia.utils.dialog.SDAlertDlg
import de.greenrobot.event.EventBus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object CallOperation {


    /**
     * Shared JSON field names. Other keys in this file are written as literals, so a renamed
     * server field may need changes in both places.
     */
    private const val ROOM_ID = "roomid"
    private const val CALLER = "caller"
    private const val CALLEE = "callee"
    private const val OPEN_VIDEO = "openvideo"
    private const val WIFI = "wifi"
    private const val TOPICID = "topicid"
    private const val CALL_TYPE = "calltype"

    /**
     * 开始一次通话
     * @param callType 通话类型
     * @param purchase 购买信息
     * @param callee 被呼叫者ID
     */

    fun startCall(
        callType: Int, purchase: CoursePurchase?, topicInfo: JSONObject?, callee: Long,
        localVideEnabled: Boolean, result: (Boolean, String?, JSONObject) -> Unit
    ) {
        val param = JSONObject()
        try {
            // The key is a hash of the account password, a fixed literal and the token, so it
            // changes whenever either credential changes.
            param.put(
                "key",
                StringUtil.hash(AccountImpl.getImpl().password + "140721" + AccountImpl.getImpl().token)
            )
            param.put("calltype", callType)
            // Course info is attached only when the type and its matching source agree. A lesson
            // with a null purchase, or a topic with a null topicInfo, is sent without course_info
            // or bussid.
            if (callType == Constants.K_CALL_TYPE_LESSON && purchase != null) {
                param.put("course_info", purchase.toJson())
                param.put("bussid", purchase.businessId)
            } else if (callType == Constants.K_CALL_TYPE_TOPIC && topicInfo != null) {
                param.put("course_info", topicInfo)
                // For topics, bussid comes from the topic's topicid field; optLong gives 0 if that
                // field is missing.
                param.put("bussid", topicInfo.optLong("topicid"))
            }
            param.put("callee", callee)
            param.put("endpoint", getClientEndpoint())
            param.put("openvideo", localVideEnabled)
            // Sends whether the device is on Wi-Fi at the moment of the request.
            param.put("wifi", NetworkUtil.isWifi(BaseApp.getApplication()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The callback receives the success flag, the error message and the data object, so
        // callers must check the flag before trusting the data.
        HttpTaskBuilder("/rtc/call")
            .setParams(param)
            .setListener { task ->
                result(task.result.success, task.result.errMsg(), task.result._data)
            }
            .execute()
    }

    /**
     * 上报客户端支持的终端信息
     */
    fun reportClientSupport() {
        val param = JSONObject()
        try {
            param.put("endpoint", getClientEndpoint())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // No listener is set, so the caller never learns whether this report succeeded.
        HttpTaskBuilder("/rtc/clientsupport")
            .setParams(param)
            .setListener(null)
            .execute()
    }

    /**
     * 答复一个呼叫
     * @param roomInfo 房间
     */
    fun answerCall(roomInfo: RoomInfo, openVideo: Boolean, result: (Boolean) -> Unit) {
        val param = JSONObject()
        try {
            param.put(ROOM_ID, roomInfo.id)
            param.put(CALLER, roomInfo.caller)
            param.put(CALLEE, roomInfo.callee)
            // openVideo is forwarded as this side's camera state when answering.
            param.put(OPEN_VIDEO, openVideo)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        HttpTaskBuilder("/rtc/answer")
            .setParams(param)
            .setListener { task -> result(task.result.success) }
            .execute()
    }

    /**
     * 关闭通话
     * @param session 会话
     * @param roomInfo 房间
     * @param closeInfo 通话结束信息
     */
    fun closeRoom(
        session: Session?, roomInfo: RoomInfo, closeInfo: SessionCloseInfo?,
        listener: HttpTask.Listener
    ) {
        // Guests skip the close request entirely, so for them no close event is posted and no
        // order lookup happens.
        if (AccountImpl.getImpl().isGuest)
            return
        val param = JSONObject()
        try {
            param.put(ROOM_ID, roomInfo.id)
            param.put(CALLEE, roomInfo.callee)
            param.put(CALLER, roomInfo.caller)
            // elapse and brokentimes are sent only when a session exists; a null session leaves
            // both out.
            if (null != session) {
                param.put("elapse", session.talkTimeSecs)
                param.put("brokentimes", session.brokenTimes)
            }

            if (closeInfo != null) {
                param.put("closeinfo", closeInfo.toJson())
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HttpTaskBuilder("/rtc/roomclose")
            .setParams(param)
            .setListener { task ->
                if (session != null) {
                    // Only sessions with talk time above 0 fetch order info, so with 0 seconds the
                    // listener is never called. Otherwise the listener receives the order
                    // response, not the close response.
                    if (session.talkTimeSecs > 0) {
                        getOrderInfoByRoomId(session.roomId, listener)
                    }
                    // The close-finish event carries the session and is posted whether the close
                    // request succeeded or failed. With a null session, nothing is posted.
                    val event = Event(CallEventType.kSessionCloseFinish)
                    event.setData(session)
                    EventBus.getDefault().post(event)
                }
            }.execute()
    }


    /**
     * Also returns early for guests, so the listener is not called for them. The response goes
     * straight to the caller's listener.
     */
    private fun getOrderInfoByRoomId(roomId: Long, listener: HttpTask.Listener) {
        if (AccountImpl.getImpl().isGuest) {
            return
        }
        val param = JSONObject()
        try {
            param.put("room_id", roomId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HttpTaskBuilder("/order/getorderinfobyroomid")
            .setParams(param)
            .setListener(listener)
            .execute()
    }

    /**
     * 定时上传通话信息
     * @param roomInfo 房间
     * @param tickSeq 通话定时序列号
     * @param close 是否可以挂断
     */
    fun reportRoomTick(
        roomInfo: RoomInfo,
        tickSeq: Int,
        talkSeconds: Int,
        close: (Boolean) -> Unit
    ) {
        val param = JSONObject()
        try {
            param.put(ROOM_ID, roomInfo.id)
            param.put(CALLER, roomInfo.caller)
            param.put(CALLEE, roomInfo.callee)
            // tickSeq goes out as sn and talkSeconds as elapse.
            param.put("sn", tickSeq)
            param.put("elapse", talkSeconds)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        HttpTaskBuilder("/rtc/roomtick")
            .setParams(param)
            .setListener { task ->
                if (task.result.success) {
                    close(task.result._data.optBoolean("close"))
                }
            }.execute()

    }

    /**
     * @param roomId 房间ID
     */
    fun peerIn(roomId: Long) {
        val param = JSONObject()
        try {
            param.put(ROOM_ID, roomId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Fire-and-forget: no listener is set.
        HttpTaskBuilder("/rtc/peerin")
            .setParams(param)
            .setListener(null)
            .execute()
    }

    /**
     * 设置自己视频状态
     * @param roomId 房间ID
     * @param enable 打开/关闭
     */
    fun setLocalVideoStatus(roomId: Long, enable: Boolean) {
        val param = JSONObject()
        try {
            param.put(ROOM_ID, roomId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The flag selects the endpoint rather than a parameter. No listener is set, so the result
        // is not observed.
        HttpTaskBuilder(if (enable) "/rtc/openvideo" else "/rtc/closevideo")
            .setParams(param)
            .execute()
    }

    /**
     * 收到呼叫后，发送信令给服务器，做记录
     * @param session 会话
     * @param roomInfo 房间
     */
    fun sendAckWhenReceivedCall(
        session: Session,
        roomInfo: RoomInfo,
        result: (Boolean, Int, Session) -> Unit
    ) {
        // Passes back the same session along with the success flag and the raw error code, so the
        // callback can decide what to do with that session.
        HttpTaskBuilder("/rtc/ringack")
            .addParam(ROOM_ID, roomInfo.id)
            .addParam(CALLEE, roomInfo.callee)
            .addParam(CALLER, roomInfo.caller)
            .setListener { task ->
                result(task.result.success, task.result.errorCode, session)
            }
            .execute()
    }

    /**
     * 查询房间状态
     * @param roomId 房间
     * @param result (成功, information)
     */
    fun queryRoomState(roomId: Long, result: (Boolean, JSONObject?) -> Unit) {
        val param = JSONObject()
        try {
            param.put(ROOM_ID, roomId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        HttpTaskBuilder("/rtc/roomstate")
            .setParams(param)
            .setListener { task ->
                result(task.result.success, task.result._data.optJSONObject("info"))
            }
            .execute()
    }

    /**
     * 获取终端信息
     * @return 终端信息
     */
    fun getClientEndpoint(): JSONObject {
        // The endpoint advertises exactly one SDK, labelled agora, whose version is read from the
        // engine the factory returns for 2.
        val engines = JSONArray()
        engines.put(
            RTCEngineDesc(
                "agora",
                RTCEngineFactory.getInstance().getEngine(2)
                    .version, true
            ).toJson()
        )
        val endpoint = JSONObject()
        // ver is the app's version name.
        endpoint.put("ver", Util.getVersionName(BaseApp.getApplication()))
        endpoint.put("sdks", engines)
        return endpoint
    }

    fun showInsufficientBalanceToTopUp(context: Context, minCallMinutes: Int) {
        // A context that is not an Activity returns silently, so no dialog is shown.
        if (context !is Activity) {
            return
        }
        val msg = context.getString(R.string.call_insufficient_balance_tip, minCallMinutes)
        // Only a confirm click logs the analytics event and opens the recharge screen; dismissing
        // the dialog does nothing.
        SDAlertDlg.show(msg, context) { confirmClick ->
            if (confirmClick) {
                UMAnalyticsHelper.onEvent(
                    context, "call",
                    "点击立即充值"
                )
                ARouter.getInstance().build("/pay/recharge/activity")
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation()
            }
        }.setConfirmText(context.getString(R.string.call_top_up_now))
            .setConfirmTextColor(R.color.confirm_text)
    }

    fun checkFeeAndTime(
        servicerId: Long,
        callType: Int,
        businessId: Long,
        onFreeTalkCheck: OnFreeTalkCheck?
    ) {
        val param = JSONObject()
        try {
            param.put("callee", servicerId)
            param.put("calltype", callType)
            param.put("bussid", businessId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        HttpTaskBuilder("/rtc/freetalk/check")
            .setParams(param)
            .setListener { task ->
                val value = task.result
                if (value.success) {
                    // On success the callback gets ent.mins, falling back to 0 if ent or mins is
                    // missing.
                    onFreeTalkCheck?.success(value._data.optJSONObject("ent")?.optInt("mins") ?: 0)
                } else if (value.errorCode == 4) {
                    onFreeTalkCheck?.recharge()
                } else {
                    onFreeTalkCheck?.failed(value.errMsg())
                }
            }
            .execute()
    }

    /**
     * Each check calls exactly one of these methods, or none if the callback is null.
     */
    interface OnFreeTalkCheck {
        fun success(minutes: Int)

        fun recharge()

        fun failed(msg: String)
    }

    fun updateCoursePurchaseTeacher(
        owner: LifecycleOwner?,
        courseId: Long,
        sellId: Long,
        sellType: Int,
        cType: CourseType,
        level: Level?,
        servicerId: Long,
        customerId: Long,
        listener: HttpTask.Listener?
    ) {
        val param = JSONObject()
        try {
            // Maps courseId to kid, sellId to sid, sellType to stype, the course type's value to
            // ctype, customerId to buyer and servicerId to tuid.
            param.put("kid", courseId)
            param.put("sid", sellId)
            param.put("stype", sellType)
            param.put("ctype", cType.value)
            param.put("buyer", customerId)
            param.put("tuid", servicerId)

            // clid is sent only when a level is given.
            level?.let {
                param.put("clid", it.id)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        HttpTaskBuilder("/ugc/curriculum/tea/buy/update")
            .setParams(param)
            .setLifecycleOwner(owner)
            .setListener(listener)
            .execute()
    }
}
