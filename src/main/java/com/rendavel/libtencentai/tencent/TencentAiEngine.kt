/*
 * Wraps the shared TRTCCloud instance behind IRtcEngine for an audio-only session. Construction
 * tunes audio through experimental JSON calls, then starts local audio and volume evaluation.
 * Every later call reaches the SDK through getMCloud, which creates the instance and attaches the
 * shared TencentRtcListener on first use. Room entry and exit run on IO coroutines, and exit ends
 * by destroying the instance. Mute state lives in two flags that the getters return without
 * querying the SDK.
 */
package com.rendavel.libtencentai.tencent

import android.content.Context
import com.rendavel.libtencentai.interfaces.IRtcEngine
import com.rendavel.libtencentai.interfaces.IRtcEngineListener
import com.rendavel.libtencentai.model.RtcEngineParams
import com.tencent.liteav.device.TXDeviceManager
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.ContextUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * TencentAiEngine 通过TRTCCloud对接腾讯AI
 */
class TencentAiEngine(private var context: Context): IRtcEngine {
    /**
     * Declared above the init block because Kotlin runs property initializers and init blocks in
     * text order, and getMCloud registers this listener during init.
     */
    private val tencentRtcListener = TencentRtcListener()

    /**
     * Must also stay above init: declared below it, this null initializer would run after init and
     * discard the instance init created.
     */
    private var mCloud: TRTCCloud? = null

    init {
        getMCloud()?.callExperimentalAPI("{\"api\":\"enableAIDenoise\",\"params\":{\"enable\":true}}");
        getMCloud()?.callExperimentalAPI("{\"api\":\"setPrivateConfig\",\"params\":{\"configs\":[{\"key\":\"Liteav.Audio.common.ans.version\",\"default\":\"0\",\"value\":\"4\"}]}}");
        getMCloud()?.callExperimentalAPI("{\"api\":\"setPrivateConfig\",\"params\":{\"configs\":[{\"key\":\"Liteav.Audio.common.disable.microphone.snr.selection\",\"default\":\"0\",\"value\":\"1\"}]}}");
        getMCloud()?.callExperimentalAPI("{\"api\":\"setPrivateConfig\",\"params\":{\"configs\":[{\"key\":\"Liteav.Audio.common.ains.near.field.threshold\",\"default\":\"50\",\"value\":\"10\"}]}}");
        getMCloud()?.callExperimentalAPI("{\"api\":\"setAudioAINSStyle\",\"params\":{\"style\":4}}");
        getMCloud()?.callExperimentalAPI("{\"api\":\"enableAudioAGC\",\"params\":{\"enable\":0}}");
        getMCloud()?.callExperimentalAPI("{\"api\":\"setLocalAudioMuteMode\",\"params\":{\"mode\":0}}");
        getMCloud()?.deviceManager?.setSystemVolumeType(TXDeviceManager.TXSystemVolumeType.TXSystemVolumeTypeMedia)
        getMCloud()?.setAudioPlayoutVolume(150)
        // 1: speech audio quality
        getMCloud()?.startLocalAudio(1)
        val params = TRTCCloudDef.TRTCAudioVolumeEvaluateParams();
        getMCloud()?.enableAudioVolumeEvaluation(true, params);
    }

    /**
     * Fetches the process-wide shared instance and adds the listener only while the cached field
     * is null, so repeated calls add the listener once; after releaseResource clears the field,
     * the next call builds a new instance without the init settings.
     */
    internal fun getMCloud(): TRTCCloud? {
        if (mCloud == null) {
            mCloud = TRTCCloud.sharedInstance(context.applicationContext)
            mCloud?.addListener(tencentRtcListener)
        }

        return mCloud
    }

    private var isMuteLocal = false

    /**
     * One flag for all remote users: it holds the state from the last muteRemoteAudio or
     * startRemoteAudio call, whatever uid that call named.
     */
    private var isMuteRemote = false

    override fun breakRobot(localUserId: String, robotId: String?) {
        if (robotId.isNullOrEmpty()) {
            return
        }

        getMCloud()?.apply {
            val jsonData = JSONObject()
            jsonData.put("type", 20001)
            jsonData.put("sender", localUserId)
            jsonData.put("receiver", JSONArray().put(robotId))

            val payloadObj = JSONObject()
            payloadObj.put("id", AndroidPlatformUtil.getDeviceId(ContextUtil.getContext()))
            payloadObj.put("timestamp", System.currentTimeMillis())
            jsonData.put("payload", payloadObj)

            // Sent with reliable and ordered delivery on, unlike sendCustomerMsg, which turns both
            // off.
            sendCustomCmdMsg(
                2,
                jsonData.toString().toByteArray(),
                true,
                true
            )
        }
    }

    override fun enterRoom(params: RtcEngineParams) {
        // The method returns before entry is attempted; the outcome arrives later through the
        // listener's onEnterRoom.
        CoroutineScope(Dispatchers.IO).launch {
            val trtcParams = TRTCCloudDef.TRTCParams()
            trtcParams.sdkAppId = params.sdkAppId
            trtcParams.strRoomId = params.roomId
            trtcParams.userId = params.userId
            trtcParams.userSig = params.userSig
            getMCloud()?.enterRoom(trtcParams, 2)
        }
    }

    override fun exitRoom() {
        CoroutineScope(Dispatchers.IO).launch {
            // Audio is stopped and the room left before releaseResource destroys the shared
            // instance, so the SDK is never asked to exit after destruction.
            getMCloud()?.stopLocalAudio()
            getMCloud()?.exitRoom()
            releaseResource()
        }
    }

    override fun isLocalMute(): Boolean {
        return isMuteLocal
    }

    override fun isRemoteMute(): Boolean {
        return isMuteRemote
    }

    override fun muteLocalAudio() {
        // The flag is set before the SDK call, so isLocalMute reports the requested state rather
        // than one read back from the SDK.
        isMuteLocal = true
        getMCloud()?.muteLocalAudio(isMuteLocal)
    }

    override fun muteRemoteAudio(uid: String) {
        isMuteRemote = true
        getMCloud()?.muteRemoteAudio(uid, isMuteRemote)
    }

    override fun releaseResource() {
        getMCloud()?.removeListener(tencentRtcListener)
        // Clearing the field makes the next getMCloud call create and register a new instance
        // instead of reusing the destroyed one.
        mCloud = null
        TRTCCloud.destroySharedInstance();
    }

    override fun sendCustomerMsg(cmdID: Int, data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        getMCloud()?.sendCustomCmdMsg(cmdID, data.toByteArray(), false, false)
    }

    override fun setRtcEngineListener(listener: IRtcEngineListener?) {
        // Passing null detaches the app listener, and TencentRtcListener then drops incoming
        // events.
        tencentRtcListener.rtcListener = listener
    }

    // 1: earpiece
    override fun startEarpiece() {
        getMCloud()?.setAudioRoute(1)
    }

    override fun startLocalAudio() {
        isMuteLocal = false
        getMCloud()?.muteLocalAudio(isMuteLocal)

    }

    override fun startRemoteAudio(uid: String) {
        isMuteRemote = false
        getMCloud()?.muteRemoteAudio(uid, isMuteRemote)
    }

    // 0: speaker
    override fun startSpeaker() {
        getMCloud()?.setAudioRoute(0)
    }
}
