package com.rendavel.classroom.newroom.controller

import androidx.fragment.app.FragmentActivity
import com.obvalia.log.Param
import com.rendavel.classroom.base.bridge.callback.JoinRoomParams
import com.rendavel.rtc.rtc.RTCEngine
import com.rendavel.rtc.rtc.RTCEventHandler
import com.rendavel.rtc.rtc.model.RtcEngineOptions
import com.rendavel.web.bridge.Error
import com.rendavel.web.callback.Callback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import start.StartCommand

/** The classroom page's join: the room id the page names wins, the engine is bound and the page hears the join succeed. */
@RunWith(RobolectricTestRunner::class)
class NewRoomRtcJoinControllerTest {
    @Test
    fun joinsTheNamedRoomAndAnswersThePage() {
        StartCommand.AppUnderTest.server()
        // The engine stand-in keeps one engine per JVM, bound to the first handler: drop one an earlier test left,
        // and the factory that holds the app's engines over it.
        io.agora.rtc2.RtcEngine.destroy()
        com.rendavel.rtc.rtc.RTCEngineFactory::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val activity = Robolectric.buildActivity(RoomHost::class.java).setup().get()
        var roomId2 = 0L
        var bound: RTCEngine? = null
        val answers = ArrayList<String>()
        val actions = object : NewRoomRtcJoinController.Actions {
            override fun isPreviewEnabled() = false
            override fun isTeacherRole() = false
            override fun getSessionType() = 1
            override fun prepareRoom() {}
            override fun bindEngine(engine: RTCEngine) { bound = engine }
            override fun saveOptions(options: RtcEngineOptions) {}
            override fun onEngineCreated(engine: RTCEngine, options: RtcEngineOptions) {}
            override fun onBeforeJoin() {}
            override fun setLookClass(lookClass: Boolean) {}
            override fun isVendorSupported(vendor: Int) = true
            override fun setRoomId2(roomId: Long) { roomId2 = roomId }
        }
        val callback = object : Callback {
            override fun onSuccess(result: Param?) { answers.add("ok") }
            override fun onError(error: Error?) { answers.add("error") }
        }
        NewRoomRtcJoinController.joinRoom(NewRoomRtcJoinController.Params(activity,
            JoinRoomParams(77L, 2, 0, "k", false, false, 0L), callback,
            NewRoomRtcJoinController.RuntimeParams(5L, 9L, "s", null, null), actions))
        // The join runs on the engine's own thread and answers on the main thread.
        val end = System.currentTimeMillis() + 5000
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertEquals(77L, roomId2)
        assertNotNull(bound)
        assertTrue(answers.toString(), answers == listOf("ok"))
        io.agora.rtc2.RtcEngine.destroy()
    }
}

/** Stands for the classroom screen, which hears the engine's events. */
class RoomHost : FragmentActivity(), RTCEventHandler {
    override fun onError(fatal: Boolean, err: Int, msg: String?) {}
    override fun onFirstLocalVideoFrame(width: Int, height: Int) {}
    override fun onJoinRoom() {}
    override fun onLeaveRoom() {}
    override fun onPeerEnter(peer: Long) {}
    override fun onRemoteVideoStarted(streamId: Long, width: Int, height: Int) {}
    override fun onRemoteVideoStats(peer: Long, bps: Int, fps: Int, jitter: Int) {}
    override fun onLocalVideoStats(bps: Int, fps: Int) {}
    override fun onNetworkQuality(uid: Long, roomId: Long, upStream: Int, downStream: Int) {}
    override fun onAudioQuality(player: Long, quality: Int, audioLoss: Short, downLoss: Short) {}
    override fun onVideoSizeChanged(player: Long, width: Int, height: Int) {}
    override fun onAudioMixingFinished() {}
}
