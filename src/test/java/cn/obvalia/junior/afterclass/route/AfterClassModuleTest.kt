/*
 * Checks the feedback route that AfterClassModule registers. Opening it with query parameters asks
 * the server whether feedback is due and shows a dialog that sums up the lesson's answers.
 * Submitting sends the chosen level, the text and the secid. The module must be pre-initialised
 * and BaseApp.currentActivity set before openUrl. The test then idles the main looper until the
 * dialog appears, and again until the create request appears.
 */
package cn.obvalia.junior.afterclass.route

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.obvalia.junior.afterclass.R
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.router.Route
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.api.ApiStandIn

/** The after-class feedback link: the dialog it shows and the feedback it sends. */
@RunWith(RobolectricTestRunner::class)
class AfterClassModuleTest {

    /**
     * Idles the main looper and polls up to 200 times with 20 ms sleeps, returning without failure
     * on timeout.
     */
    private fun idleUntil(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun aLongLessonAsksForFeedbackAndSendsTheStarsAndText() {
        ApiStandIn().use { api ->
            DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
            // Feedback is not yet committed, with elapse 400 and correctcount 8; together with
            // questionCount=10 in the URL, these feed the texts checked below.
            api.reply("/klian/kidapi/ugc/curriculm/record/lesson/have/feedback",
                """{"ret":0,"ent":{"data":{"committed":false,"elapse":400,"correctcount":8}}}""")
            // Registers the module's routes on the application, so Route can resolve the feedback
            // path.
            AfterClassModule().preInitialize(RuntimeEnvironment.getApplication())
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            // Set before openUrl, so the route has a current activity to show its dialog on.
            BaseApp.currentActivity = activity

            // openUrl returns true when a route handles the URL; secid=7 is the value expected
            // back in the create request.
            assertTrue(Route.instance().openUrl(activity,
                "/improve/course/feedback?questionCount=10&stamp=5&uid=6&secid=7&roomid=8"))
            idleUntil { ShadowDialog.getLatestDialog() != null }
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("well done ！", dialog.requireViewById<TextView>(R.id.S1).text.toString())
            // 8 correct out of questionCount 10 gives the 80% in this text.
            assertEquals("共答对了8道题，正确率达到80%", dialog.requireViewById<TextView>(R.id.T1).text.toString())

            // Clicking q0 and then submitting with g must send level 3.
            dialog.requireViewById<View>(R.id.q0).performClick()
            dialog.requireViewById<EditText>(R.id.u).setText("fun")
            dialog.requireViewById<View>(R.id.g).performClick()
            // The dialog closes on submit, before the request is seen.
            assertFalse(dialog.isShowing)
            val path = "/klian/kidapi/ugc/curriculm/record/lesson/feedback/create"
            // The create request is sent asynchronously, hence the wait.
            idleUntil { api.requests().any { it.path == path } }
            val body = JSONObject(api.requests().last { it.path == path }.body)
            assertEquals(3, body.getInt("level"))
            assertEquals("fun", body.getString("content"))
            // secid comes from the route's query, not from the server reply.
            assertEquals(7L, body.getLong("secid"))
        }
    }
}
