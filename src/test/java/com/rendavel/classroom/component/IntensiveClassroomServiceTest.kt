/*
 * Opens the AI-class direct-entry route with a course id and stamp, and checks both the
 * lesson-info request and the alert shown for a busy room. Requests go to TestApi through
 * DispatchCenter, and routes are registered before ARouter.init. The test then polls the main
 * looper until a new dialog replaces the one seen before.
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
import com.rendavel.main.customer.RouteTables
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The AI class's direct entry looks the lesson up by course and stamp, and asks first when the room is not free. */
@RunWith(RobolectricTestRunner::class)
class IntensiveClassroomServiceTest {
    private val api = TestApi.get()

    @Test
    fun aBusyRoomAsksBeforeEntering() {
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())
        // roomuserstatus 1, along with the classroominfo ids, is the reply under which the test
        // expects the confirmation alert.
        api.reply("/klian/ugc/interactclass/classroomtime/lesson/info",
            "{\"ret\":0,\"ent\":{\"roomuserstatus\":1,\"classroominfo\":{\"lessonid\":5,\"roomid\":6}}}")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val before = ShadowDialog.getLatestDialog()
        val param = Param().put("kid", 77L).put("stamp", 1700000000L)
        // openUrl reports true even though entry is then held behind the alert.
        assertTrue(RouterConstants.openUrl(activity, "/classroom/aiclass/direct/enter", param).result)

        val end = System.currentTimeMillis() + 5000
        // Polls for up to 5 s, idling the main looper, until a dialog other than the earlier one
        // is showing.
        while (ShadowDialog.getLatestDialog() === before && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            SystemClock.sleep(10)
        }
        val sent = JSONObject(api.requests().last { it.path == "/klian/ugc/interactclass/classroomtime/lesson/info" }.body)
        // kid and stamp from the route Param are sent unchanged in the request body.
        assertEquals(77, sent.getLong("kid"))
        assertEquals(1700000000L, sent.getLong("stamp"))
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(com.obvalia.talk.baselogic.R.id.simple_alert_message)
        // The alert text must be R.string.s0.
        assertEquals(activity.getString(R.string.s0), message.text.toString())
    }
}
