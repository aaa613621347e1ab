/*
 * Calls TencentRtcListener's callbacks by hand and records what it forwards to its rtcListener.
 * Exit and remote-leave reasons pass through when the listener accepts them and become -1
 * otherwise. A custom command message is parsed from JSON bytes into a CustomMessage. With no
 * rtcListener set, events are dropped without error.
 */
package com.rendavel.libtencentai.tencent

import android.os.Bundle
import com.rendavel.libtencentai.interfaces.IRtcEngineListener
import com.rendavel.libtencentai.model.CustomMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TencentRtcListenerTest {

    /**
     * Records room events as text and keeps the last custom message. The quality and audio-frame
     * callbacks record nothing.
     */
    private class Recorder : IRtcEngineListener {
        val events = mutableListOf<String>()
        var message: CustomMessage? = null
        override fun onEnterRoom(result: Long) { events += "enter $result" }
        override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) { events += "error $errCode" }
        override fun onRemoteUserEnterRoom(userId: String?) { events += "remote enter $userId" }
        override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) { events += "remote leave $userId $reason" }
        override fun onExitRoom(reason: Int) { events += "exit $reason" }
        override fun onNetWorkQuality(local: Int, remote: Int) {}
        override fun onFirstLocalAudioFrame() {}
        override fun onFirstRemoteAudioFrame(userId: String?) {}
        override fun onReceiveCustomerMsg(sender: String, customMessage: CustomMessage) { message = customMessage }
    }

    @Test
    fun exitReasonsOutOfRangeAreReportedAsMinusOne() {
        val recorder = Recorder()
        val listener = TencentRtcListener().apply { rtcListener = recorder }
        // Reason 2 passes through unchanged, while 5 becomes -1.
        listener.onExitRoom(2)
        listener.onExitRoom(5)
        // For a remote user leaving, 3 passes through and 4 becomes -1.
        listener.onRemoteUserLeaveRoom("robot", 3)
        listener.onRemoteUserLeaveRoom("robot", 4)
        assertEquals(listOf("exit 2", "exit -1", "remote leave robot 3", "remote leave robot -1"), recorder.events)
    }

    @Test
    fun customMessageIsParsedWithDefaults() {
        val recorder = Recorder()
        val listener = TencentRtcListener().apply { rtcListener = recorder }
        val body = """{"sender":"robot","start_ms_ts":10,"end_ms_ts":20,"type":10000,"payload":{"text":"hi","end":true}}"""
        listener.onRecvCustomCmdMsg("robot", 1, 1, body.toByteArray())
        // The body has no field for the 0, so that value is a default. The other values come from
        // the timestamps, "type", "payload.text" and "payload.end".
        assertEquals(CustomMessage(10, 20, "hi", 10000, 0, true), recorder.message)
    }

    @Test
    fun eventsWithoutAListenerAreDropped() {
        val listener = TencentRtcListener()
        listener.onEnterRoom(1)
        // An empty byte array is not valid JSON, and with no listener set it must not throw.
        listener.onRecvCustomCmdMsg("robot", 1, 1, ByteArray(0))
        assertTrue(listener.rtcListener == null)
    }
}
