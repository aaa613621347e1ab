/*
 * Declares the voice-room operations a caller drives: entering or leaving a room, muting local and
 * remote audio, choosing earpiece or speaker, sending custom commands and registering a listener.
 */
package com.rendavel.libtencentai.interfaces

import android.content.Context
import com.rendavel.libtencentai.model.RtcEngineParams
import com.rendavel.libtencentai.tencent.TencentAiEngine
import org.json.JSONException

interface IRtcEngine {
    @Throws(JSONException::class)
    fun breakRobot(autoID: String, taskID: String?)
    fun enterRoom(rtcEngineParams: RtcEngineParams)
    fun exitRoom()
    fun releaseResource()
    fun muteLocalAudio()
    fun startLocalAudio()
    fun startRemoteAudio(uid: String)
    fun muteRemoteAudio(uid: String)
    fun setRtcEngineListener(listener: IRtcEngineListener?)
    fun isLocalMute(): Boolean
    fun isRemoteMute(): Boolean
    fun sendCustomerMsg(cmdID: Int, data: String?)
    fun startEarpiece(): Unit
    fun startSpeaker(): Unit

    companion object {
        /**
         * Each call builds a new TencentAiEngine rather than returning a shared one.
         */
        fun getInstance(context: Context): IRtcEngine {
            return TencentAiEngine(context)
        }
    }
}
