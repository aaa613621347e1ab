package com.rendavel.classroom.newroom

import android.app.Activity
import com.obvalia.log.Param
import com.rendavel.classroom.newroom.widgets.RecordUserView
import com.rendavel.classroom.router.ClassroomEntrance
import com.rendavel.classroom.router.ClassroomEntranceParam
import com.rendavel.web.bridge.Error
import com.rendavel.web.callback.Callback
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import start.StartCommand.AppUnderTest

/** The record room (on ClassRoomBaseActivity): opened from the classroom entrance, it loads its page and lays out the users the page places. */
@RunWith(RobolectricTestRunner::class)
class ClassRoomRecordActivityTest {
    private val answers = mutableListOf<String>()
    private val callback = object : Callback {
        override fun onSuccess(result: Param?) { answers += "ok $result" }
        override fun onError(error: Error?) { answers += "error ${error?.message}" }
    }

    @Test
    fun opensFromTheEntranceAndPlacesThePagesUsers() {
        AppUnderTest.server()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val param = ClassroomEntranceParam().apply {
            mLessonId = 11; mKId = 22; mCId = 33; mRoomId = 44; mRewId = 55
        }
        ClassroomEntrance.enterClassroom(param, host, "/data/recording/index.html", "recording", 4)
        val room = AppUnderTest.launch(AppUnderTest.nextStartedActivity()) as ClassRoomRecordActivity

        val url = room.webView.url
        assertTrue(url, url.endsWith("index.html?lessonid=11&kid=22&cid=33&roomid=44&rewid=55#/student"))

        val handlers = room.webView.webBridge.handlers
        val user = Param.fromJson(JSONObject("""{"uid":7,"streamID":"s7","location":{"width":120,"height":90,"left":5,"top":6}}"""))
        handlers.getValue("classroom.installUserView").handle(user, callback)
        handlers.getValue("classroom.updateRecordUser").handle(Param().put("uid", 7L).put("count", "3 online"), callback)
        handlers.getValue("classroom.setUserMicState").handle(Param().put("uid", 7L).put("mute", true), callback)

        val tile = (0 until room.container.childCount).map { room.container.getChildAt(it) }.filterIsInstance<RecordUserView>().single()
        assertEquals(7L, tile.userId)
        assertEquals(120, tile.layoutParams.width)
        assertEquals("3 online", tile.onlineCount.toString())
        assertTrue(tile.isMicMuted)
        assertEquals("ok {\"result\":0}", answers.first())

        // Users the page names without a place get no tile; a page call for an unknown user changes nothing.
        handlers.getValue("classroom.installUserView").handle(Param().put("uid", 8L), callback)
        handlers.getValue("classroom.setUserCameraState").handle(Param().put("uid", 9L).put("mute", true), callback)
        assertEquals(1, (0 until room.container.childCount).count { room.container.getChildAt(it) is RecordUserView })
    }
}
