/*
 * Models the answering side of a call: the constructor reads the call type, payload and video
 * flags from the incoming call's JSON and takes an RTC engine that has already been created, then
 * answerCall moves the session from received to connecting. Answering stores the activity and sets
 * the camera state, sends the answer command through CallOperation with one retry on failure, and
 * then joins the room. Camera toggles go to the engine, the server and analytics in that order.
 * Remote video start is accepted only from the expected peer. Status, room info and video flags
 * are fields inherited from CallSessionBase.
 */
package com.rendavel.freetalk.session

import android.app.Activity
import com.rendavel.freetalk.model.RoomInfo
import com.rendavel.freetalk.model.SessionStatus
import com.rendavel.freetalk.operation.CallOperation
import com.rendavel.freetalk.utils.LogUtil
import com.rendavel.rtc.rtc.RTCEngine
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.course.base.CoursePurchase
import com.obvalia.data.UMAnalyticsHelper
import org.json.JSONObject

class CalleeTeacher(
    peerInfo: MemberInfo,
    roomInfo: RoomInfo?,
    rtcEngine: RTCEngine,
    data: JSONObject
) : CallSessionBase(
    0,
    null,
    peerInfo
) {

    private val mCallType: Int
    /**
     * Read from the call data's video_answer flag, false when the key is absent, and not changed
     * anywhere else in this class.
     */
    private var mIsVideoAnswer: Boolean

    override fun callType(): Int {
        return mCallType
    }

    override fun isCaller(): Boolean {
        return false
    }

    override fun isVideoAnswer(): Boolean {
        return mIsVideoAnswer
    }

    override fun setLocalVideoEnable(enable: Boolean) {
        // Returning on an unchanged value keeps the engine, the server and analytics from
        // receiving duplicate toggles.
        if (mIsLocalVideoEnabled == enable) {
            return
        }
        mIsLocalVideoEnabled = enable
        // If the engine is null, the camera call is skipped, but the flag, server status and
        // listeners are still updated.
        mRTCEngine?.setCameraEnabled(mIsLocalVideoEnabled)
        CallOperation.setLocalVideoStatus(roomId, enable)
        notifyVideoStatusChanged()
        UMAnalyticsHelper.onEvent(
            BaseApp.getApplication(),
            "call",
            if (enable) "开启摄像头" else "关闭摄像头"
        )
    }

    override fun answerCall(
        activity: Activity,
        localVideoEnable: Boolean
    ) {
        // Only a session still in kReceivedCall may answer, so a second tap or an answer after
        // closing is logged and dropped.
        if (SessionStatus.kReceivedCall != mStatus) {
            LogUtil.debug("answer call in status: $mStatus")
            return
        }
        this.activity = activity
        setLocalVideoEnable(localVideoEnable)
        // With no room info no answer command is sent, yet joinRoom and the move to kConnecting
        // below still run.
        mRoomInfo?.let { roomInfo ->
            CallOperation.answerCall(roomInfo, mIsLocalVideoEnabled) { succ: Boolean ->
                if (!succ && SessionStatus.kClosed != mStatus) {
                    // A failed first attempt on a session that is not closed is reported and
                    // retried exactly once, and the retry's outcome only feeds analytics.
                    UMAnalyticsHelper.onEvent(
                        BaseApp.getApplication(),
                        "call", "发送接听命令失败"
                    )
                    CallOperation.answerCall(roomInfo, mIsLocalVideoEnabled) { succ2: Boolean ->
                        if (SessionStatus.kClosed != mStatus) {
                            if (succ2) {
                                UMAnalyticsHelper.onEvent(
                                    BaseApp.getApplication(),
                                    "call", "重发接听命令成功"
                                )
                            } else {
                                UMAnalyticsHelper.onEvent(
                                    BaseApp.getApplication(),
                                    "call", "重发接听命令失败"
                                )
                            }
                        }
                    }
                }
            }
        }
        // Joining and moving to kConnecting happen right after the command is issued and do not
        // depend on whether it succeeds.
        joinRoom()
        setStatus(SessionStatus.kConnecting)
    }

    override fun onRemoteVideoStarted(
        peerId: Long,
        width: Int,
        height: Int
    ) {
        LogUtil.debug("peerId: $peerId")
        // Video from any other uid, such as a recording participant, must not mark the peer's
        // video as received.
        if (mPeerInfo.id() != peerId) {
            LogUtil.debug("maybe is the record peer, ignore it")
            return
        }
        mIsRemoteVideoReceived = true
        notifyVideoStatusChanged()
    }

    override fun onVideoSizeChanged(
        uid: Long,
        width: Int,
        height: Int
    ) {
    }

    init {
        mRoomInfo = roomInfo
        // A missing calltype yields 0, which matches neither branch, so no course or topic data is
        // recorded.
        mCallType = data.optInt("calltype")
        if (mCallType == 3) {
            // 记录课程购买信息
            mCoursePurchase = CoursePurchase().parse(data.optJSONObject("payload"))
        } else if (mCallType == 6) {
            // 记录话题信息
            val payload = data.optJSONObject("payload")
            // Topic info is set only when a payload object is present, and missing fields fall
            // back to the optLong and optString defaults.
            if (payload != null) {
                setTopicInfo(
                    payload.optLong("topicid"),
                    payload.optString("titlecn"),
                    payload.optString("titleen")
                )
            }
        }
        mIsRemoteSupportVideo = data.optBoolean("peer_video")
        mIsVideoAnswer = data.optBoolean("video_answer", false)
        setRemoteVideoStatus(data.optBoolean("openvideo"))
        mRTCEngine = rtcEngine
    }
}
