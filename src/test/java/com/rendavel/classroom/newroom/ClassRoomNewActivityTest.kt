package com.rendavel.classroom.newroom

import android.content.Intent
import android.widget.TextView
import com.obvalia.log.Param
import com.obvalia.network.hostswitcher.DispatchCenter
import com.rendavel.classroom.router.ClassroomEntrance
import com.rendavel.classroom.router.ClassroomEntranceParam
import com.rendavel.classroom.userview.ClassRoomUserView
import com.rendavel.web.bridge.Error
import com.rendavel.web.callback.Callback
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import start.StartCommand.AppUnderTest

/**
 * The new-room screen (the 1v1 room, and the base of the AI, homework and prepare rooms), opened from the
 * classroom entrance: it loads its page, asks for the lesson's teacher,
 * joins the call engine when the page asks and lays out the users the page places.
 */
@RunWith(RobolectricTestRunner::class)
class ClassRoomNewActivityTest {
    private val answers = mutableListOf<String>()
    private val callback = object : Callback {
        override fun onSuccess(result: Param?) { answers += "ok $result" }
        override fun onError(error: Error?) { answers += "error ${error?.message}" }
    }

    @Test
    fun opensJoinsTheRoomAndShowsTheOtherUser() {
        val api = AppUnderTest.server()
        // Signed in as someone else than the user the page places (an earlier test may have left uid 7).
        com.obvalia.account.AccountImpl.getImpl().updateLoginState(false, 1L, "", "token")
        // Classroom requests go through the dispatch center's hosts (under "/klian").
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        api.reply("/klian/ugc/curriculum/classroom/lesson/detail", """{"ret":0,"ent":{"teacher":{"nickname":"Ms Lee"}}}""")
        // A fresh engine: the engine stand-in keeps one per JVM, bound to the first handler.
        io.agora.rtc2.RtcEngine.destroy()
        com.rendavel.rtc.rtc.RTCEngineFactory::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // A 1v1 lesson (type 0) outside the customer app opens the landscape 1v1 route; the customer app's portrait
        // route is the new-room screen itself.
        val portrait = com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/onlineclass/classroom/1v1")
        com.alibaba.android.arouter.core.LogisticsCenter.completion(portrait)
        assertEquals(ClassRoomNewActivity::class.java, portrait.destination)
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val param = ClassroomEntranceParam().apply { mLessonId = 11; mRoomId = 44 }
        ClassroomEntrance.enterClassroom(param, host, "file:///data/class/index.html", "class", 0)
        val intent = AppUnderTest.nextStartedActivity()
        assertEquals(ClassRoomLandscapeActivity::class.java.name, intent.component?.className)
        val controller = Robolectric.buildActivity(ClassRoomLandscapeActivity::class.java, intent).setup()
        val room = controller.get()
        assertTrue(room.webView.url, room.webView.url.startsWith("file:///data/class/index.html?roomid=44&lessonid=11&"))
        // The lesson's teacher is asked for as the room opens.
        waitFor { api.requests().any { it.path == "/klian/ugc/curriculum/classroom/lesson/detail" } }
        assertTrue(api.requests().toString(), api.requests().any { it.path == "/klian/ugc/curriculum/classroom/lesson/detail" })

        val handlers = room.webView.webBridge.handlers
        handlers.getValue("room.joinRoom").handle(Param().put("roomID", 44L).put("vendor", 2).put("key", "k"), callback)
        // The join runs on the engine's own thread and answers on the main thread.
        waitFor { answers.isNotEmpty() }
        assertTrue(answers.toString(), answers.single().startsWith("ok"))

        val canvas = JSONObject("""{"dragArea":{"left":0,"top":0,"width":800,"height":600},"userView":[
            {"user":{"uid":7,"name":"Amy","countryEnglish":"Canada"},"location":{"width":120,"height":90,"left":5,"top":6},
             "nickName":"Amy","showName":true,"playerId":-1}]}""")
        handlers.getValue("classroom.installVideoView").handle(Param.fromJson(canvas), callback)
        assertEquals("ok {\"result\":0}", answers.last())

        val tile = (0 until room.container.childCount).map { room.container.getChildAt(it) }
            .filterIsInstance<ClassRoomUserView>().single()
        assertEquals(7L, tile.userInfo?.uid)
        // The other user is shown with the country the page gives.
        assertTrue(texts(tile).toString(), "Name:Amy,from:Canada" in texts(tile))
        controller.pause().stop().destroy()
        io.agora.rtc2.RtcEngine.destroy()
    }

    @Test
    fun cameraMirrorAskedBeforeTheJoinFailsWithoutCrashing() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val param = ClassroomEntranceParam().apply { mLessonId = 12; mRoomId = 45 }
        ClassroomEntrance.enterClassroom(param, host, "file:///data/class/index.html", "class", 0)
        val controller = Robolectric.buildActivity(ClassRoomLandscapeActivity::class.java, AppUnderTest.nextStartedActivity()).setup()
        // The page asks for the mirror before it asks to join: the room has no engine yet.
        controller.get().webView.webBridge.handlers.getValue("room.setCameraMirror").handle(Param().put("on", true), callback)
        assertEquals("ok {\"result\":-1}", answers.single())
        controller.pause().stop().destroy()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    private fun texts(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
