/*
 * Opens the AI room through the classroom entrance from a plain host activity, then launches the
 * intent that was started. It checks the page URL is the project path turned into a file URL with
 * a query. It then calls the page's aiStartConversation bridge handler with call-engine
 * credentials and polls until the callback answers once with a result.
 */
package com.rendavel.classroom.newroom

import android.app.Activity
import com.obvalia.log.Param
import com.rendavel.classroom.router.ClassroomEntrance
import com.rendavel.classroom.router.ClassroomEntranceParam
import com.rendavel.web.bridge.Error
import com.rendavel.web.callback.Callback
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import start.StartCommand.AppUnderTest

/** The AI room (on the new-room screen): opened from the classroom entrance, it loads its page and enters the AI call when the page asks. */
@RunWith(RobolectricTestRunner::class)
class ClassRoomAiActivityTest {
    /**
     * Each callback outcome is stored as text, so the test can check both how many came and what
     * they start with.
     */
    private val answers = mutableListOf<String>()
    private val callback = object : Callback {
        override fun onSuccess(result: Param?) { answers += "ok $result" }
        override fun onError(error: Error?) { answers += "error ${error?.message}" }
    }

    @Test
    fun opensFromTheEntranceAndStartsTheConversation() {
        // A test server is started before the room opens.
        AppUnderTest.server()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val param = ClassroomEntranceParam().apply { mLessonId = 11; mRoomId = 44 }
        ClassroomEntrance.enterClassroom(param, host, "/data/ai/index.html", "ai", 10)
        val room = AppUnderTest.launch(AppUnderTest.nextStartedActivity()) as ClassRoomAiActivity
        assertTrue(room.webView.url, room.webView.url.startsWith("file:///data/ai/index.html?"))

        val handlers = room.webView.webBridge.handlers
        handlers.getValue("classroom.aiStartConversation").handle(
            Param().put("sdkappid", 1).put("roomid", "44").put("usersig", "sig").put("userid", "u1"), callback)
        // The answer can come after handle() returns, so the test polls for up to 5 seconds,
        // idling the main looper every 10 ms.
        val end = System.currentTimeMillis() + 5000
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        // single() fails on zero or several answers, so exactly one success is needed and its
        // result must begin with the "result" key.
        assertTrue(answers.toString(), answers.single().startsWith("ok {\"result\":"))
    }
}
