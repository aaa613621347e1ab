/*
 * Callbacks through which an IRtcEngine implementation reports room events: entering and leaving,
 * remote users joining or leaving with a reason code, network quality, first audio frames, errors
 * and custom messages.
 */
package com.rendavel.libtencentai.interfaces

import android.os.Bundle
import com.rendavel.libtencentai.model.CustomMessage
import com.rendavel.libtencentai.model.LocalExitRoomReason
import com.rendavel.libtencentai.model.NetWorkQuality
import com.rendavel.libtencentai.model.RemoteExitRoomReason

interface IRtcEngineListener {
    fun onEnterRoom(result: Long)
    fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?)
    fun onRemoteUserEnterRoom(userId: String?)
    fun onRemoteUserLeaveRoom(
        userId: String?,
        @RemoteExitRoomReason reason: Int
    )

    fun onExitRoom(@LocalExitRoomReason reason: Int)
    fun onNetWorkQuality(
        @NetWorkQuality local: Int,
        @NetWorkQuality remote: Int
    )

    fun onFirstLocalAudioFrame()
    fun onFirstRemoteAudioFrame(userId: String?)
    /**
     * Both custom-message overloads have empty bodies, so implementers override only the form they
     * handle.
     */
    fun onReceiveCustomerMsg(sender: String, cmdId: Int, message: ByteArray){}
    fun onReceiveCustomerMsg(sender: String, customMessage: CustomMessage) {}
}
