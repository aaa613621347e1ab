/*
 * Models the calling side: the constructor stores the course, topic and call type, and startCall
 * sends the call request and waits for the server's room and SDK description. On a good response
 * the matching RTC engine is taken from RTCEngineFactory and the session waits for an answer. That
 * answer can arrive as push message 1004 or through a 5-second room-state poll, which setStatus
 * starts on entering kWaitingCallAnswer. Both answer paths meet in handleMessageAnswer, whose
 * status check lets only the first one join the room and move to kConnecting. A failure at any
 * step of handling the start response ends the session through notifySessionError.
 */
package com.rendavel.freetalk.session

import android.app.Activity
import com.rendavel.freetalk.model.RoomInfo
import com.rendavel.freetalk.model.SessionCloseInfo
import com.rendavel.freetalk.model.SessionStatus
import com.rendavel.freetalk.operation.CallOperation
import com.rendavel.freetalk.utils.LogUtil
import com.rendavel.profile.domain.ServicerProfile
import com.rendavel.rtc.rtc.RTCEngine
import com.rendavel.rtc.rtc.RTCEngineDesc
import com.rendavel.rtc.rtc.RTCEngineFactory
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.course.base.CoursePurchase
import com.obvalia.data.UMAnalyticsHelper
import org.json.JSONException
import org.json.JSONObject

class CallerStudent(
    servicer: ServicerProfile,
    course: CoursePurchase?, // 课程购买信息
    topicTitleCn: String?, // 话题
    topicTitleEn: String?, // 话题
    topicId: Long, // 话题
    callType: Int, // 呼叫类型
    maxMinutes: Int
) : CallSessionBase(maxMinutes, servicer, servicer) {

    private val mCallType: Int

    override fun callType(): Int {
        return mCallType
    }

    override fun isCaller(): Boolean {
        return true
    }

    /**
     * set local video status
     *
     * @param enable is need open local video
     */
    override fun setLocalVideoEnable(enable: Boolean) {
        if (mIsLocalVideoEnabled == enable) {
            return
        }
        mIsLocalVideoEnabled = enable
        // If the engine is still null, the camera call is skipped while the flag, server status
        // and analytics are still updated.
        mRTCEngine?.setCameraEnabled(mIsLocalVideoEnabled)
        CallOperation.setLocalVideoStatus(roomId, enable)
        notifyVideoStatusChanged()
        UMAnalyticsHelper.onEvent(
            BaseApp.getApplication(),
            "call",
            if (enable) "开启摄像头" else "关闭摄像头"
        )
    }

    /**
     * start a call
     * @param activity       activity
     * @param localVideoEnable is need open local video
     */
    override fun startCall(
        activity: Activity,
        localVideoEnable: Boolean
    ) {
        this.activity = activity
        setLocalVideoEnable(localVideoEnable)
        // Status moves to kSendingCall before the request, so the response handler can tell from
        // mStatus whether the call was closed in the meantime.
        setStatus(SessionStatus.kSendingCall)
        CallOperation.startCall(
            mCallType,
            mCoursePurchase,
            toJson(),
            mPeerInfo.id(),
            mIsLocalVideoEnabled
        ) { succ, msg, data ->
            handleStartCallResult(succ, msg, data)
        }
    }

    override fun onRemoteVideoStarted(peerId: Long, width: Int, height: Int) {
        LogUtil.debug("peerId: $peerId")
        if (mPeerInfo.id() != peerId) {
            LogUtil.debug("maybe is the record peer, ignore it")
            return
        }
        mIsRemoteVideoReceived = true
        notifyVideoStatusChanged()
    }

    override fun onVideoSizeChanged(uid: Long, width: Int, height: Int) {
    }

    /**
     * set current session status
     * @param status    status
     */
    override fun setStatus(status: SessionStatus?) {
        if (status != null && mStatus != status) {
            // Polling starts only on a real transition into kWaitingCallAnswer, so setting the
            // same status again does not start a parallel poll chain.
            if (status === SessionStatus.kWaitingCallAnswer) {
                delayQueryCallStatus()
            }
        }
        super.setStatus(status)
    }

    private fun handleStartCallResult(
        succ: Boolean,
        msg: String?,
        data: JSONObject
    ) {
        // Each check below ends the session with kCodeStartCallFail and stops, in this order: a
        // failed request, a missing room, a missing sdk, and no engine matching the sdk
        // description.
        if (!succ) {
            notifySessionError(
                SessionCloseInfo.kCodeStartCallFail,
                msg,
                SessionCloseInfo.kCateSession
            )
            return
        }
        val room = data.optJSONObject("room")
        if (room == null) {
            notifySessionError(
                SessionCloseInfo.kCodeStartCallFail,
                "start call failed: no room info",
                SessionCloseInfo.kCateSession
            )
            return
        }
        val sdkInfo = data.optJSONObject("sdk")
        if (sdkInfo == null) {
            notifySessionError(
                SessionCloseInfo.kCodeStartCallFail,
                "start call failed: no sdk info",
                SessionCloseInfo.kCateSession
            )
            return
        }
        // The server's videocall flag overwrites the local camera flag directly rather than
        // through setLocalVideoEnable, so no camera, server or analytics call is made for this
        // change.
        mIsLocalVideoEnabled = data.optBoolean("videocall")
        mRoomInfo = RoomInfo(room)
        val desc = RTCEngineDesc(sdkInfo)
        val engine: RTCEngine? =
            RTCEngineFactory.getInstance().getEngineByDesc(desc)
        if (engine == null) {
            notifySessionError(
                SessionCloseInfo.kCodeStartCallFail,
                "start call failed: client sdk not match",
                SessionCloseInfo.kCateSession
            )
            return
        }
        mRTCEngine = engine
        mIsRemoteSupportVideo = data.optBoolean("peer_video")
        // 服务器返回前用户已挂断，需要再关闭房间
        if (SessionStatus.kClosed === mStatus) {
            LogUtil.debug("call has been hung up when got server response")
            // Room info and the engine are already stored at this point, so the room the server
            // created is closed with a user hang-up reason, and the session does not advance to
            // waiting.
            CallManagerImpl.getInstance().closeRoom(
                this, mRoomInfo,
                SessionCloseInfo(
                    SessionCloseInfo.kCodeHungUpByUser,
                    null,
                    SessionCloseInfo.kCateSession
                )
            )
            return
        }
        setStatus(SessionStatus.kWaitingCallAnswer)
    }

    private fun delayQueryCallStatus() {
        mHandler.postDelayed({
            // The poll chain ends as soon as a tick finds the status has left kWaitingCallAnswer,
            // for example after a 1004 push has answered the call.
            if (SessionStatus.kWaitingCallAnswer == mStatus) {
                CallOperation.queryRoomState(roomId) { succ: Boolean, data: JSONObject? ->
                    val state = data?.optInt("state") ?: 0
                    // The answer is taken only when the query succeeded and state is 3, and a
                    // failed query or null data gives state 0 and schedules another poll 5000 ms
                    // later.
                    if (SessionStatus.kWaitingCallAnswer === mStatus && succ && 3 == state) {
                        handleMessageAnswer(data!!)
                    } else {
                        // 如果仍然是呼叫状态，继续过5s请求一次
                        delayQueryCallStatus()
                    }
                }
            }
        }, 5000)
    }

    private fun handleMessageAnswer(data: JSONObject) {
        // This guard makes the answer take effect once across the push and poll paths, since
        // whichever arrives second sees kConnecting and is ignored.
        if (SessionStatus.kWaitingCallAnswer !== mStatus) {
            LogUtil.debug("recv answer in status: $mStatus")
            return
        }
        setRemoteVideoStatus(data.optBoolean("openvideo"))
        joinRoom()
        setStatus(SessionStatus.kConnecting)
    }

    override fun handlePushMessage(type: Int, data: JSONObject?):Boolean {
        // The base class gets the first chance at every push, and a 1004 with null data falls
        // through and returns false.
        if (super.handlePushMessage(type, data)) {
            return true // if message handled by super, then return
        }
        if (type == 1004) { // answer call
            if (data != null) {
                handleMessageAnswer(data)
                return true
            }
        }
        return false
    }

    private fun toJson(): JSONObject {
        // Put errors are caught and printed, so a partly filled object can still be passed to
        // CallOperation.startCall.
        val json = JSONObject()
        try {
            json.put("topicid", topicId)
            json.put("titlecn", topicTitleCn)
            json.put("titleen", topicTitleEn)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json
    }

    init {
        // The course and topic are stored at construction, before any call is started, because
        // startCall reads the course and toJson reads the topic.
        mCoursePurchase = course
        setTopicInfo(topicId, topicTitleCn, topicTitleEn)
        mCallType = callType
    }
}
