/*
 * Narrows the RTC engine's callback interface for call sessions. Some engine callbacks are
 * redeclared without bodies, so every implementer must handle them. Others get empty defaults, so
 * implementers override only what they need. A few room-scoped callbacks are added, also with
 * empty defaults.
 */
package com.rendavel.freetalk.interfaces

import com.rendavel.rtc.rtc.RTCEventHandler

interface SessionEventHandler : RTCEventHandler {

    override fun onLeaveRoom()

    override fun onJoinRoom()

    override fun onNetworkQuality(uid: Long, peerId: Long, txQuality: Int, rxQuality: Int)

    override fun onFirstLocalVideoFrame(width: Int, height: Int) {}

    override fun onVideoSizeChanged(uid: Long, width: Int, height: Int)

    override fun onRemoteVideoStarted(uid: Long, width: Int, height: Int)

    override fun onLocalVideoStats(bitRate: Int, frameRate: Int) {}

    override fun onRemoteVideoStats(uid: Long, delay: Int, bitRate: Int, frameRate: Int) {}

    override fun onAudioMixingFinished() {}

    override fun onAudioQuality(uid: Long, quality: Int, delay: Short, lost: Short) {}

    override fun onError(isError: Boolean, code: Int, message: String?)

    override fun onPeerEnter(peerId: Long)

    fun onUserOffline(peerId: Long, roomId: Long) {}

    fun onUserJoined(peerId: Long, roomId: Long) {}

    /**
     * Overloads the engine's onRemoteVideoStats by parameter list. This five-argument form carries
     * a room ID and state and reason codes, and has no override marker.
     */
    fun onRemoteVideoStats(roomId: Long, uid: Long, state: Int, reason: Int, elapsed: Int) {}

    fun onConnectionLost() {}

}
