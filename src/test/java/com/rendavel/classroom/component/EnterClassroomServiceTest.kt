/*
 * Drives the open-classroom route and the playback screen it starts, against canned server
 * replies. setUp points DispatchCenter at TestApi and registers routes before ARouter.init, for
 * each test. waitFor polls the main looper until a view shows text. The tests cover three paths:
 * the route with the playback flag, the screen opened directly with an error reply, and the route
 * with an unknown classroom type.
 */
package com.rendavel.classroom.component

import android.app.Activity
import android.os.SystemClock
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.log.Param
import com.obvalia.network.TestApi
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.talk.baseservice.route.RouterConstants
import com.rendavel.classroom.R
import com.rendavel.classroom.playback.PlayBackClassroomActivity
import com.rendavel.main.customer.RouteTables
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The open-classroom route: an old-style playback opens the playback screen, which plays the room's videos. */
@RunWith(RobolectricTestRunner::class)
class EnterClassroomServiceTest {
    private val api = TestApi.get()

    @Before
    fun setUp() {
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())
    }

    /**
     * Idles the main looper every 10 ms for up to 5 s. It returns silently on timeout, leaving
     * failures to the assertions that follow.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            SystemClock.sleep(10)
        }
    }

    @Test
    fun oldPlaybackOpensThePlaybackScreenThatPlaysTheVideos() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With "playback" true, the route is expected to start PlayBackClassroomActivity for room
        // 42.
        val param = Param().put("playback", true).put("roomId", 42L).put("courseName", "Travel English")
            .put("peerAvatar", "")
        assertTrue(RouterConstants.openUrl(activity, "/classroom/service/open/classroom", param).result)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlayBackClassroomActivity::class.java.name, intent.component!!.className)

        // The reply is set before the screen is built, because the screen requests videoinfo
        // during setup. Two items give the status "Part 1 of 2".
        api.reply("/klian/order/videoinfo", "{\"ret\":0,\"ent\":{\"items\":[{\"url\":\"https://v.example/1.mp4\"}," +
            "{\"url\":\"https://v.example/2.mp4\"}]}}")
        val screen = Robolectric.buildActivity(PlayBackClassroomActivity::class.java, intent).setup().get()
        assertEquals("Travel English", screen.findViewById<TextView>(R.id.playback_title).text.toString())
        val status = screen.findViewById<TextView>(R.id.playback_status)
        waitFor { status.text.isNotEmpty() }
        assertEquals("Part 1 of 2", status.text.toString())
        // This loosely checks that the room id reached the request, by finding "42" anywhere in
        // the body.
        assertTrue(api.requests().any { it.path == "/klian/order/videoinfo" && it.body.contains("42") })
    }

    @Test
    fun playbackScreenShowsTheServersError() {
        api.reply("/klian/order/videoinfo", "{\"ret\":-1,\"msg\":\"no record\"}")
        // The intent is built by hand with the "room_id" extra, bypassing the route.
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), PlayBackClassroomActivity::class.java)
            .putExtra("room_id", 43L)
        val screen = Robolectric.buildActivity(PlayBackClassroomActivity::class.java, intent).setup().get()
        val status = screen.findViewById<TextView>(R.id.playback_status)
        waitFor { status.text.isNotEmpty() }
        // A ret of -1 puts the server's msg text into the status view unchanged.
        assertEquals("no record", status.text.toString())
    }

    @Test
    fun anUnknownClassroomTypeOpensNothing() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val param = Param().put("classroomType", 9).put("lessonId", 1L)
        // classroomType 9 makes openUrl report false and start no activity.
        assertFalse(RouterConstants.openUrl(activity, "/classroom/service/open/classroom", param).result)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
