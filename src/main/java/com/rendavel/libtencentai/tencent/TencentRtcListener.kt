/*
 * Forwards TRTC callbacks to the app's IRtcEngineListener and drops events while none is set. Exit
 * and leave reasons outside their known ranges are folded to -1. A custom command message reaches
 * the app twice: as raw bytes, and as a CustomMessage built from its JSON fields.
 */
package com.rendavel.libtencentai.tencent

import android.os.Bundle
import com.rendavel.libtencentai.interfaces.IRtcEngineListener
import com.rendavel.libtencentai.model.CustomMessage
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

class TencentRtcListener: TRTCCloudListener() {
    /**
     * Assigned through TencentAiEngine.setRtcEngineListener and read afresh on every callback, so
     * a swap takes effect on the next event.
     */
    var rtcListener: IRtcEngineListener? = null

    override fun onEnterRoom(result: Long) {
        rtcListener ?: return
        rtcListener?.onEnterRoom(result)
    }

    override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
        rtcListener ?: return
        rtcListener?.onError(errCode, errMsg, extraInfo)
    }

    override fun onExitRoom(reason: Int) {
        rtcListener ?: return
        // Only 0, 1 and 2 pass through; for example, a reason of 3 or -5 is reported as -1.
        rtcListener?.onExitRoom(if (reason < 0 || reason >= 3) -1 else reason)
    }

    override fun onFirstAudioFrame(userId: String?) {
        rtcListener ?: return
        rtcListener?.onFirstRemoteAudioFrame(userId)
    }

    override fun onNetworkQuality(
        localQuality: TRTCCloudDef.TRTCQuality?,
        remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>?
    ) {
        //不需要处理
    }

    /**
     * Runs for every cmdID, and both listener overloads get each non-empty message whose body is a JSON object.
     */
    override fun onRecvCustomCmdMsg(userId: String?, cmdID: Int, seq: Int, message: ByteArray?) {
        val msg = message ?: return
        if (msg.isEmpty()) {
            return
        }
        // A body that is not a JSON object is dropped here, before any listener is called. A missing
        // sender becomes "".
        val bodyJson = try {
            JSONObject(String(msg))
        } catch (e: JSONException) {
            return
        }
        val sender = bodyJson.optString("sender")

        // The raw overload receives the original bytes, including any fields that the
        // CustomMessage below leaves out.
        rtcListener?.onReceiveCustomerMsg(sender, cmdID, msg)

        // Missing fields fall back to defaults: a body of {"type":1} yields start and end times 0,
        // text "", state 0 and end false.
        val data = CustomMessage(
            startTimeMs = bodyJson.optLong("start_ms_ts"),
            endTimeMs = bodyJson.optLong("end_ms_ts"),
            text = bodyJson.optJSONObject("payload")?.optString("text") ?: "",
            type = bodyJson.optInt("type"),
            state = bodyJson.optJSONObject("payload")?.optInt("state") ?: 0,
            end = bodyJson.optJSONObject("payload")?.optBoolean("end") ?: false
        )
        rtcListener?.onReceiveCustomerMsg(sender, data)
    }

    override fun onRemoteUserEnterRoom(userId: String?) {
        rtcListener ?: return
        rtcListener?.onRemoteUserEnterRoom(userId)
    }

    override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
        rtcListener ?: return
        // Only 0 to 3 pass through; a reason of 4 or any negative value is reported as -1.
        rtcListener?.onRemoteUserLeaveRoom(
            userId,
            if (reason < 0 || reason >= 4) -1 else reason
        )
    }

    override fun onSendFirstLocalAudioFrame() {
        rtcListener ?: return
        rtcListener?.onFirstLocalAudioFrame()
    }
}
