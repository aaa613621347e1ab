/*
 * Starts JuniorCancelClassActivity with TYPE 1 for a vice-course booking, answered by the shared
 * AppUnderTest server. A notice dialog appears first, and tapping its d view continues. After
 * that, the first child fragment of the first fragment must be JuniorCancelViceCourseFragment. The
 * test types a reason padded with spaces, taps b, waits for the page to finish, and checks that
 * the stamp and the trimmed reason were posted.
 */
package cn.obvalia.junior.appointment.cancel

import android.content.Intent
import android.widget.TextView
import cn.obvalia.junior.appointment.R
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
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
import start.StartCommand.AppUnderTest

/** Cancelling a vice-course booking (type 1): confirm the notice, give a reason, it is sent and the page closes. */
@RunWith(RobolectricTestRunner::class)
class JuniorCancelViceCourseFragmentTest {

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun theReasonIsSentWithTheStampAndThePageCloses() {
        val api = AppUnderTest.server()
        val app = RuntimeEnvironment.getApplication()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        // Only this path is answered. Its reply of result true is what lets the page close.
        val path = "/klian/kidapi/ugc/curriculm/record/lesson/cancel/time"
        api.reply(path, "{\"ret\":0,\"ent\":{\"result\":true}}")
        val postcard = ARouter.getInstance().build("/junior_appointment/cancel")
        LogisticsCenter.completion(postcard)
        val intent = Intent(app, postcard.destination).putExtra(JuniorCancelClassActivity.STAMP, 1700000000L)
            .putExtra(JuniorCancelClassActivity.TYPE, 1)
        val activity = Robolectric.buildActivity(JuniorCancelClassActivity::class.java, intent).setup().get()
        // Idling once lets the notice dialog show before it is read.
        ShadowLooper.idleMainLooper()

        // The notice asks first; going on keeps the page.
        val notice = ShadowDialog.getLatestDialog()
        notice.findViewById<TextView>(com.obvalia.course.R.id.d).performClick()
        // Reads a fixed spot in the tree, the first child of the first fragment, so a different
        // nesting makes the type check below fail.
        val page = activity.supportFragmentManager.fragments[0].childFragmentManager.fragments[0]
        assertTrue(page is JuniorCancelViceCourseFragment)
        // The leading and trailing spaces are there so that the assert on "Sick" below proves the
        // reason is trimmed before sending.
        page.requireView().findViewById<TextView>(R.id.c).text = "  Sick  "
        page.requireView().findViewById<TextView>(R.id.b).performClick()
        waitFor { activity.isFinishing }

        val sent = JSONObject(api.requests().last { it.path == path }.body)
        assertEquals(1700000000L, sent.getLong("stamp"))
        assertEquals("Sick", sent.getString("reason"))
        assertTrue(activity.isFinishing)
        api.close()
    }
}
