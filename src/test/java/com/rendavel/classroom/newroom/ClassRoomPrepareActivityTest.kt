/*
 * Checks how ClassRoomPrepareActivity turns its launch extras into a page URL and a screen
 * orientation, and how it shows a dragged member. The first test goes through ClassroomEntrance
 * and AppUnderTest. The others build the activity directly from an Intent through open. Each test
 * reads its result from the activity's webView.url and requestedOrientation, or from its userViews
 * and dragViews maps after calling web bridge handlers by name.
 */
package com.rendavel.classroom.newroom

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.ImageView
import com.obvalia.account.image.MemberInfo
import com.obvalia.log.Param
import org.json.JSONObject
import com.rendavel.classroom.router.ClassroomEntrance
import com.rendavel.classroom.router.ClassroomEntranceParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StartCommand.AppUnderTest

/** The prepare room (portrait, on the new-room screen): opened from the classroom entrance, it builds its page URL from the extras. */
@RunWith(RobolectricTestRunner::class)
class ClassRoomPrepareActivityTest {

    @Test
    fun opensFromTheEntranceWithItsPageUrlAndOrientation() {
        AppUnderTest.server()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val param = ClassroomEntranceParam().apply { mKId = 5; mSecId = 7; mRoomId = 9; mExtra = "kid=5&secid=7"; mOrientation = 1 }
        ClassroomEntrance.enterClassroom(param, host, "/data/prepare/index.html", "classroom_prepare", 6)
        // enterClassroom only starts the activity, so the started Intent is taken from
        // AppUnderTest and launched here as the room.
        val room = AppUnderTest.launch(AppUnderTest.nextStartedActivity()) as ClassRoomPrepareActivity
        assertEquals("file:///data/prepare/index.html?kid=5&secid=7", room.webView.url)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, room.requestedOrientation)
    }

    @Test
    fun aTagWithItsOwnQuestionMarkGetsNoSecondOneAndStaysPortrait() {
        // An extra that already starts with "?" is appended as it is. With no orientation extra,
        // the room stays portrait.
        val room = open(Intent().putExtra("project_path", "https://pages.test/prepare/").putExtra("extra", "?roomid=9"))
        assertEquals("https://pages.test/prepare/?roomid=9", room.webView.url)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, room.requestedOrientation)
    }

    @Test
    fun testUrlWinsOverTheProjectPath() {
        // When test_url is present it is loaded verbatim, and both project_path and extra are
        // ignored.
        val room = open(Intent().putExtra("project_path", "/data/prepare/index.html").putExtra("extra", "a=1")
            .putExtra("test_url", "http://127.0.0.1/prepare?x=1"))
        assertEquals("http://127.0.0.1/prepare?x=1", room.webView.url)
    }

    @Test
    fun aDraggedMemberWhoseVideoIsHiddenShowsTheirAvatarInTheDragView() {
        val room = open(Intent().putExtra("test_url", "http://127.0.0.1/prepare?x=1"))
        val answer = object : com.rendavel.web.callback.Callback {
            override fun onSuccess(result: Param?) {}
            override fun onError(error: com.rendavel.web.bridge.Error?) {}
        }
        // The page's calls are simulated by invoking the registered bridge handlers directly. The
        // drag area is installed first, then user 7 with a location.
        val handlers = room.webView.webBridge.handlers
        handlers.getValue("classroom.installDragView").handle(Param.fromJson(JSONObject(
            """{"left":0,"top":0,"width":400,"height":300}""")), answer)
        handlers.getValue("classroom.installUserView").handle(Param.fromJson(JSONObject(
            """{"uid":7,"streamID":"s7","location":{"width":120,"height":90,"left":5,"top":6}}""")), answer)
        // Giving user 7 a hidden (GONE) video view is what the test expects to make the drag end
        // show an ImageView instead of video.
        room.userViews.getValue(7L).setUpVideoView(View(room).apply { visibility = View.GONE })
        room.onDragEnd(MemberInfo(7L), 0, 0)
        assertTrue(room.dragViews.getValue(7L).videoView is ImageView)
    }

    /**
     * Sets the component on the caller's Intent, which keeps the extras passed in, and runs the
     * activity through setup().
     */
    private fun open(intent: Intent): ClassRoomPrepareActivity =
        Robolectric.buildActivity(ClassRoomPrepareActivity::class.java,
            intent.setClass(RuntimeEnvironment.getApplication(), ClassRoomPrepareActivity::class.java)).setup().get()
}
