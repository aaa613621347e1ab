package cn.obvalia.junior.appointment.studyplan.ui

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.obvalia.junior.appointment.R
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.Account
import com.obvalia.account.AccountImpl
import com.obvalia.base.appointment.constants.AppointSPConstants
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.utils.storage.AppKeyValueStore
import com.rendavel.profile.domain.ServicerProfile
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import start.StartCommand.AppUnderTest
import java.time.Duration
import java.util.Calendar

/**
 * The study-plan edit screen (StudyPlanEditActivity hosting StudyPlanEditFragment), opened by its
 * route for a teacher: it lists the teacher's Monday times, and a confirmed time is held for the
 * teacher, after which the study-plan list opens.
 */
@RunWith(RobolectricTestRunner::class)
class StudyPlanEditActivityTest {

    @Test
    fun routedScreenListsTheTeachersTimesAndHoldsAConfirmedOne() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        Account.getInstance()
        AccountImpl.getImpl().updateLoginState(false, 41, "", "t")
        AppKeyValueStore.putBoolean("open_parent_check", false)
        // A Monday 19:00 two weeks ahead, in seconds.
        val monday = Calendar.getInstance().apply {
            add(Calendar.DATE, 14); set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            set(Calendar.HOUR_OF_DAY, 19); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0)
        }.timeInMillis / 1000
        api.reply("/klian/kidapi/appointment/stu/canbind/tea/get",
            """{"ret":0,"ent":{"startexecstamp":0,"items":[{"startstamp":$monday,"peer":0}]}}""")
        api.reply("/klian/kidapi/ugc/curriculum/kid/can/hold/check", """{"ret":0,"ent":{"canhold":true}}""")
        api.reply("/klian/kidapi/appointment/stu/schedule/stamp/set", """{"ret":0,"ent":{}}""")
        val teacher = ServicerProfile().apply { parseJson(JSONObject("""{"uid":7,"name":"Ms Lee"}""")) }

        ARouter.getInstance().build("/junior_appointment/parent/studyplanedit")
            .withSerializable("servicerProfile", teacher).withInt("source", 3).navigation()
        val activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity())
        val list = activity.findViewById<RecyclerView>(R.id.study_plan_edit_n)
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            if (list.visibility == View.VISIBLE && (list.adapter?.itemCount ?: 0) > 1) break
            Thread.sleep(20)
        }
        assertEquals("Ms Lee", activity.findViewById<TextView>(R.id.study_plan_edit_x).text.toString())
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // The header row, then the one time.
        assertEquals(2, list.adapter!!.itemCount)
        list.getChildAt(1).findViewById<View>(R.id.timeContainer).performClick()
        AppUnderTest.idleFor(Duration.ofMillis(100))
        ShadowDialog.getLatestDialog().window!!.decorView
            .findViewById<View>(com.obvalia.base.appointment.R.id.f).performClick()
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            if (api.requests().any { it.path == "/klian/kidapi/appointment/stu/schedule/stamp/set" }) break
            Thread.sleep(20)
        }
        val sent = JSONObject(api.requests().first { it.path == "/klian/kidapi/appointment/stu/schedule/stamp/set" }.body)
        assertEquals(7, sent.getLong("teaid"))
        assertEquals(3, sent.getInt("source"))
        // The held time is the same weekday and hour, moved into the week the plan starts.
        assertEquals(0L, (monday - sent.getLong("stamp")) % (7 * 24 * 3600))
        assertEquals(StudyPlanListActivity::class.java.name, AppUnderTest.nextStartedActivity().component!!.className)
        api.close()
    }

    @Test
    fun withoutATeacherTheEmptyCardShowsAndTheTipsBannerCanBeClosedForGood() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        Account.getInstance()
        AccountImpl.getImpl().updateLoginState(false, 41, "", "t")
        // No stored choice: the tips show.
        AppKeyValueStore.remove("show_forbidden_appointment_tips", true)
        api.reply("/klian/kidapi/ugc/curriclum/compulsory/education/tips/get",
            """{"ret":0,"ent":{"needshowalert":true,"textmarquee":"No classes in exam week","textalert":"Exam week","textalertcolor":"Exam"}}""")

        ARouter.getInstance().build("/junior_appointment/parent/studyplanedit").navigation()
        val activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity())
        val banner = activity.findViewById<View>(R.id.study_plan_edit_g)
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            if (banner.visibility == View.VISIBLE) break
            Thread.sleep(20)
        }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.study_plan_edit_c).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.study_plan_edit_e).visibility)
        assertEquals("No classes in exam week", activity.findViewById<TextView>(R.id.study_plan_edit_o).text.toString())
        // With no teacher no times are asked for.
        assertEquals(false, api.requests().any { it.path == "/klian/kidapi/appointment/stu/canbind/tea/get" })

        // The banner's dialog, confirmed with its box ticked, hides the banner and keeps it closed.
        banner.performClick()
        AppUnderTest.idleFor(Duration.ofMillis(100))
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        dialog.findViewById<CheckBox>(com.obvalia.base.appointment.R.id.o).isChecked = true
        dialog.findViewById<View>(com.obvalia.base.appointment.R.id.d).performClick()
        assertEquals(View.GONE, banner.visibility)
        // The choice is stored in the background.
        for (i in 0 until 100) {
            if (!AppointSPConstants.getShowForbiddenAppointmentTips()) break
            Thread.sleep(20)
        }
        assertEquals(false, AppointSPConstants.getShowForbiddenAppointmentTips())
        api.close()
    }
}
