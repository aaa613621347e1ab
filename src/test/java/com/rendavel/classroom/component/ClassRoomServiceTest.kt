/*
 * Checks that entering a record class first posts a base check to the server, and that a reply
 * with status 1 shows an alert instead of entering. The test routes requests to TestApi through
 * DispatchCenter, registers routes before ARouter.init, and resolves the service by path. It then
 * polls until a new dialog appears.
 */
package com.rendavel.classroom.component

import com.rendavel.classroom.base.helper.NewClassRoomHelper
import android.app.Activity
import android.os.SystemClock
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.TestApi
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.talk.baseservice.service.ClassRoomService
import com.rendavel.classroom.R
import com.rendavel.main.customer.RouteTables
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The classroom service: a record class is checked with the server first and a blocked one shows the tips. */
@RunWith(RobolectricTestRunner::class)
class ClassRoomServiceTest {
    private val api = TestApi.get()

    @Test
    fun aBlockedRecordClassShowsTheTipsInsteadOfEntering() {
        // Only the TestApi host is registered, so the service's requests reach the canned replies.
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())
        val path = "/klian/ugc/curriculum/multiroom/lesson/improvedclass/basecheck"
        api.reply(path, "{\"ret\":0,\"ent\":{\"status\":1}}")
        val service = ARouter.getInstance().build("/classroom/service/classroom").navigation() as ClassRoomService
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Remembering the current dialog lets the wait loop detect a new one by identity.
        val before = ShadowDialog.getLatestDialog()

        service.enterClassRoomRecord(activity, 12L, 34L, "")
        val end = System.currentTimeMillis() + 5000
        // Polls for up to 5 s, idling the main looper each time so the reply's callback can post
        // the dialog. On timeout the assertions that follow fail.
        while (ShadowDialog.getLatestDialog() === before && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            SystemClock.sleep(10)
        }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(com.obvalia.talk.baselogic.R.id.simple_alert_message)
        assertEquals(activity.getString(R.string.r0), message.text.toString())
        val sent = JSONObject(api.requests().last { it.path == path }.body)
        // The second argument of enterClassRoomRecord is sent as lessonid.
        assertEquals(12, sent.getLong("lessonid"))

        // No class room open, as after leaving one (an earlier test may have left its room's ids).
        NewClassRoomHelper.resetState()
        var shown: Boolean? = null
        service.checkShowDistributeDialogInClass { shown = it }
        // The callback must run before checkShowDistributeDialogInClass returns, or shown stays
        // null and this fails.
        assertEquals(false, shown)
    }
}
