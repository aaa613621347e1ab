/*
 * Joins ClassRoomRecordActivity's room with vendor 3, then checks which engine the factory hands
 * out and its room state across join and exit. openRoom clears RTCEngineFactory's static instance
 * by reflection and returns the activity's bridge handlers, which the tests call as the page
 * would. Engine answers come back asynchronously, so waitForAnswers polls the main looper until
 * the shared answers list reaches the expected size.
 */
package com.rendavel.classroom.newroom

import android.content.Intent
import com.obvalia.log.Param
import com.rendavel.rtc.rtc.JoinRoomState
import com.rendavel.rtc.rtc.RTCEngineFactory
import com.rendavel.rtc.zego.RTCEngineZego
import com.rendavel.web.bridge.Error
import com.rendavel.web.callback.Callback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import start.StartCommand.AppUnderTest

/** A record room whose page names vendor 3 joins and leaves through the Zego engine (RTCEngineZego). */
@RunWith(RobolectricTestRunner::class)
class ClassRoomRecordZegoTest {
    private val answers = mutableListOf<String>()
    private val callback = object : Callback {
        override fun onSuccess(result: Param?) { answers += "ok $result" }
        override fun onError(error: Error?) { answers += "error ${error?.message}" }
    }

    /**
     * Waits until count answers have arrived or five seconds pass. It never fails by itself, so
     * the assertion that follows is what catches a timeout.
     */
    private fun waitForAnswers(count: Int) {
        val end = System.currentTimeMillis() + 5000
        while (answers.size < count && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    private fun openRoom(): Map<String, com.rendavel.web.callback.Handler> {
        AppUnderTest.server()
        // A fresh factory, so its engines are made here.
        RTCEngineFactory::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val intent = Intent(RuntimeEnvironment.getApplication(), ClassRoomRecordActivity::class.java)
            .putExtra("lessonId", 11L).putExtra("roomId", 44L).putExtra("test_url", "file:///data/recording/index.html")
        val room = Robolectric.buildActivity(ClassRoomRecordActivity::class.java, intent).setup().get()
        return room.webView.webBridge.handlers
    }

    @Test
    fun theRoomJoinsAndLeavesOnTheZegoEngine() {
        val handlers = openRoom()
        handlers.getValue("room.joinRoom").handle(Param().put("roomID", 44L).put("vendor", 3).put("key", "k"), callback)
        waitForAnswers(1)
        assertTrue(answers.toString(), answers.single().startsWith("ok"))
        // currentEngine is read after the join, once the factory has picked the engine for vendor
        // 3.
        val engine = RTCEngineFactory.getInstance().currentEngine
        assertTrue(engine is RTCEngineZego)
        assertEquals(JoinRoomState.JOINED, engine.roomState)
        // This reply is synchronous and is the second answer, which is why the exit waits for
        // three.
        handlers.getValue("room.setMusicVolume").handle(Param().put("volume", 50), callback)
        assertEquals("ok {\"result\":-1}", answers.last()) // no audio mix is playing

        handlers.getValue("room.exitRoom").handle(Param(), callback)
        // The exit answers asynchronously. The third answer is its reply, and the room state must
        // be back to IDLE.
        waitForAnswers(3)
        assertTrue(answers.toString(), answers.last().startsWith("ok"))
        assertEquals(JoinRoomState.IDLE, engine.roomState)
    }

    @Test
    fun aLoginTimeoutFailsTheJoin() {
        val handlers = openRoom()
        // nextLoginError makes the next login fail with that code. The join is expected to report
        // this as an error naming the vendor and a timeout message.
        com.zego.zegoliveroom.ZegoLiveRoom.nextLoginError = 60001004
        handlers.getValue("room.joinRoom").handle(Param().put("roomID", 44L).put("vendor", 3).put("key", "k"), callback)
        waitForAnswers(1)
        assertEquals("error vendor 3: Join room timeout.", answers.single())
    }
}
