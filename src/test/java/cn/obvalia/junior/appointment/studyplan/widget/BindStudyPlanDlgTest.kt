/*
 * Opens the plan-binding dialog through RouterConstants.openUrl on a plain FragmentActivity,
 * passing the plan as a JSON string under "data", and checks it against a local reply server. The
 * first test reads the teacher and the list, taps lock, and checks that the multi-set request
 * carries the plan's source, teacher and time unchanged. The second lays the list out, taps the
 * add row and checks that the free-times request names the plan's teacher. Each test registers the
 * log module's lifecycle callbacks before building the activity. It then looks for the dialog's
 * views either in the activity or in the latest dialog's window.
 */
package cn.obvalia.junior.appointment.studyplan.widget

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.obvalia.junior.appointment.R
import com.obvalia.account.Account
import com.obvalia.account.AccountImpl
import com.obvalia.log.Param
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.talk.baseservice.route.RouterConstants
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StartCommand.AppUnderTest
import java.time.Duration

/**
 * The plan-binding dialog (BindStudyPlanDlg), opened by its service route with the recommended plan: it shows the
 * teacher and the plan's times, and locking sends those times for the teacher.
 */
@RunWith(RobolectricTestRunner::class)
class BindStudyPlanDlgTest {

    @Test
    fun routedDialogShowsTheRecommendedPlanAndLocksItsTimes() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        Account.getInstance()
        AccountImpl.getImpl().updateLoginState(false, 41, "", "t")
        // Only the lock request is answered; the test checks the body that was sent, not what the
        // dialog does with the reply.
        api.reply("/klian/kidapi/appointment/stu/schedule/stamp/multi/set", """{"ret":0,"ent":{}}""")
        // The app's monitor start has the activity tracker follow this application's activities.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(com.obvalia.log.lifecycle.AppLifeMgr.instance())
        // setup() takes the activity through create, start and resume. Building it after the
        // registration above lets the callbacks see each of those steps.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // One item: bindsource 3 must come back as source, and teaid 7 and stamp 1700000000 as the
        // first setinfos entry.
        val plan = """{"bindsource":3,"items":[{"teaid":7,"stamp":1700000000,"avatar":"","teachername":"Ms Lee","title":"Phonics"}]}"""

        RouterConstants.openUrl(activity, "/junior_appointment/service/appointment/class", Param().apply { put("data", plan) })
        // Advances the main looper 200 ms so the dialog can be shown and bound before its views
        // are read.
        AppUnderTest.idleFor(Duration.ofMillis(200))
        // The views are searched for in the activity first; if that id is absent, the latest
        // Dialog's decor view is used instead, so either way of showing the dialog passes.
        val root = activity.findViewById<View>(R.id.J)?.rootView ?: org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals("Ms Lee", root.findViewById<TextView>(R.id.X2).text.toString())
        // The one time, then the row that adds another (fewer than three times).
        assertEquals(2, root.findViewById<RecyclerView>(R.id.j1).adapter!!.itemCount)

        root.findViewById<View>(R.id.o).performClick()
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            if (api.requests().any { it.path == "/klian/kidapi/appointment/stu/schedule/stamp/multi/set" }) break
            Thread.sleep(20)
        }
        // first{} throws if the wait ran out without the request.
        val sent = JSONObject(api.requests().first { it.path == "/klian/kidapi/appointment/stu/schedule/stamp/multi/set" }.body)
        assertEquals(3, sent.getInt("source"))
        assertEquals(7, sent.getJSONArray("setinfos").getJSONObject(0).getLong("teaid"))
        assertEquals(1700000000, sent.getJSONArray("setinfos").getJSONObject(0).getLong("stamp"))
        api.close()
    }

    @Test
    fun addRowAsksTheTeachersFreeTimes() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        Account.getInstance()
        AccountImpl.getImpl().updateLoginState(false, 41, "", "t")
        // The free-times reply has no items; tapping the add row only has to send the request, and
        // its body is what gets checked.
        api.reply("/klian/kidapi/appointment/stu/canbind/tea/get", """{"ret":0,"ent":{"startexecstamp":1700000000,"items":[]}}""")
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(com.obvalia.log.lifecycle.AppLifeMgr.instance())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val plan = """{"bindsource":3,"items":[{"teaid":7,"stamp":1700000000,"avatar":"","teachername":"Ms Lee","title":"Phonics"}]}"""
        RouterConstants.openUrl(activity, "/junior_appointment/service/appointment/class", Param().apply { put("data", plan) })
        AppUnderTest.idleFor(Duration.ofMillis(200))
        val root = activity.findViewById<View>(R.id.J)?.rootView ?: org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView

        // the row that adds a time (after the plan's one time) asks the free times of the plan's teacher
        val list = root.findViewById<RecyclerView>(R.id.j1)
        // An exact width and a height capped at 1920 give the list a real size, so layout creates
        // holders for both rows; without this, findViewHolderForAdapterPosition(1) returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            if (api.requests().any { it.path == "/klian/kidapi/appointment/stu/canbind/tea/get" }) break
            Thread.sleep(20)
        }
        val asked = JSONObject(api.requests().first { it.path == "/klian/kidapi/appointment/stu/canbind/tea/get" }.body)
        // 7 is the plan item's teaid, so the request must take the teacher from the plan.
        assertEquals(7, asked.getLong("teaid"))
        api.close()
    }
}
