/*
 * Drives the junior timetable, JuniorAppointmentActivity, through its route against a local
 * server. signedIn points the network at a new server and logs in uid 41. openTimetable resets the
 * paid-student check, registers replies for the paid check, the WeChat bind check and the booked
 * classes, and launches the activity. The tests check the list rows and records link, the booking
 * flow from course dialog to time picker to teacher pick, and the cancel icon through the cancel
 * page to the request it sends. ShadowValueAnimator is reset before each test.
 */
package cn.obvalia.junior.appointment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.cydevex.ui.widget.queryview.QueryListView2
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import cn.obvalia.junior.appointment.cancel.JuniorCancelClassActivity
import cn.obvalia.junior.appointment.component.data.SingleClassAppointmentUtils
import cn.obvalia.junior.appointment.selectteacher.OfficialCourseSelectTeacherNewActivity
import cn.obvalia.junior.appointment.timepicker.AppointmentTimePickerActivity
import com.rendavel.customer.viewmodel.CustomerHomeViewModel
import com.obvalia.baselogic.utils.manage.SSLevelStudentChecker
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.utils.TimeUtil
import org.json.JSONObject
import com.obvalia.account.AccountImpl
import com.obvalia.utils.storage.AppKeyValueStore
import com.obvalia.network.hostswitcher.DispatchCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowValueAnimator
import java.time.Duration
import stubs.api.ApiStandIn
import start.StartCommand.AppUnderTest

/** The timetable: the AI classroom and the booked classes from the server, each named by its course and teacher, under the list's header. */
@RunWith(RobolectricTestRunner::class)
class JuniorAppointmentActivityTest {

    /** The list loads once its pull-down animation ends: an animation an earlier test's late reply started can't hold this test's. */
    @Before
    fun animationsRun() = ShadowValueAnimator.reset()

    /**
     * Up to 250 rounds of 20 ms idling plus a 20 ms sleep, returning without failure on timeout.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 250) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun signedIn(): ApiStandIn = AppUnderTest.server().also { api ->
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        // Logs in uid 41 with token "t" after the network is pointed at the new server.
        AccountImpl.getImpl().updateLoginState(false, 41, "", "t")
    }

    /** The timetable of an official student (the paid check answers yes) with one booked class. */
    private fun openTimetable(api: ApiStandIn): JuniorAppointmentActivity {
        val app = RuntimeEnvironment.getApplication()
        // the paid-student check answers from its last reply for 5 s: ask again
        SSLevelStudentChecker::class.java.getDeclaredField("lastSyncTime").apply { isAccessible = true }.setLong(null, 0L)
        SSLevelStudentChecker::class.java.getDeclaredField("isQuerying").apply { isAccessible = true }.setBoolean(null, false)
        // ssok true is the paid answer the header waits for.
        api.reply("/klian/ugc/curriculum/isbuy/officialkid", "{\"ret\":0,\"ssok\":true}")
        api.reply("/klian/kidstudentother/wechat/bind/check/curriculum", "{\"ret\":0,\"ent\":{\"show\":false}}")
        // One booked class: lesson 9 at stamp 1900003600, course kid 5 and teacher 3. The cancel
        // test expects the lesson and stamp back in its request.
        api.reply("/klian/reserve/my", "{\"ret\":0,\"ent\":{\"classroominfos\":[" +
                "{\"lessonid\":9,\"stamp\":1900003600,\"kid\":5,\"teaid\":3,\"title\":\"Unit 3\"}]}," +
                "\"ext\":{\"curriculums\":[{\"id\":5,\"title\":\"Phonics\"}],\"users\":[{\"uid\":3,\"name\":\"Ms Lee\"}]}}")
        val postcard = ARouter.getInstance().build("/junior_appointment/list/junior")
        LogisticsCenter.completion(postcard)
        // AppUnderTest.launch returns the started activity, cast here to the timetable.
        return AppUnderTest.launch(Intent(app, postcard.destination)) as JuniorAppointmentActivity
    }

    @Test
    fun bookedClassesShowTheirCourseLessonAndTeacher() {
        val app = RuntimeEnvironment.getApplication()
        val api = AppUnderTest.server()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(false, 41, "", "t")
        // Two booked classes, listed in reverse time order (1900003600 before 1900000000); only
        // course 5 and teacher 3 have ext entries.
        api.reply("/klian/reserve/my", "{\"ret\":0,\"ent\":{\"classroominfos\":[" +
                "{\"lessonid\":9,\"stamp\":1900003600,\"kid\":5,\"teaid\":3,\"title\":\"Unit 3\"}," +
                "{\"lessonid\":8,\"stamp\":1900000000,\"kid\":6,\"teaid\":4,\"title\":\"Unit 1\"}]}," +
                "\"ext\":{\"curriculums\":[{\"id\":5,\"title\":\"Phonics\"}],\"users\":[{\"uid\":3,\"name\":\"Ms Lee\"}]}}")
        // The AI course list supplies one section, which must show before the booked classes.
        api.reply("/klian/tcsapi/rtc/aicoursemgr/user/ai/course/section/list", "{\"ret\":0,\"ent\":{\"items\":[" +
                "{\"section\":{\"secid\":11,\"cid\":12,\"title\":\"AI Unit\"},\"teacher\":{\"name\":\"Robo\"}}]}}")

        val postcard = ARouter.getInstance().build("/junior_appointment/list/junior")
        LogisticsCenter.completion(postcard)
        val activity = Robolectric.buildActivity(JuniorAppointmentActivity::class.java, Intent(app, postcard.destination)).setup().get()
        // The activity must host exactly one fragment, a JuniorAppointmentFragment.
        assertTrue(activity.supportFragmentManager.fragments.single() is JuniorAppointmentFragment)
        val listView = activity.findViewById<QueryListView2>(R.id.appointmentListView)
        // refreshableView is the RecyclerView whose adapter holds the header and the rows.
        val list = listView.refreshableView as RecyclerView
        // the header comes first
        for (i in 0 until 250) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            // Four items in all: the header, the AI section and the two booked classes.
            if ((list.adapter?.itemCount ?: 0) >= 4) break
            Thread.sleep(20)
        }
        assertEquals(4, list.adapter!!.itemCount)

        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Creates and binds a holder for a position directly, without layout, so a row can be read
        // even if it is off screen.
        fun row(position: Int) = adapter.onCreateViewHolder(list, adapter.getItemViewType(position)).also { adapter.onBindViewHolder(it, position) }.itemView
        // the AI classroom first, then the booked classes, earliest first
        assertEquals("AI Unit", row(1).findViewById<TextView>(R.id.textLessonTitle).text.toString())
        val first = row(2)
        // Unit 1 comes first because its stamp, 1900000000, is earlier than Unit 3's 1900003600,
        // although the reply listed it second.
        assertEquals("Unit 1", first.findViewById<TextView>(R.id.textLessonTitle).text.toString())
        val second = row(3)
        assertEquals("Unit 3", second.findViewById<TextView>(R.id.textLessonTitle).text.toString())
        // The course name and teacher name come from ext, matched by kid 5 and teaid 3.
        assertEquals("Phonics", second.findViewById<TextView>(R.id.textCourseName).text.toString())
        assertEquals("Ms Lee", second.findViewById<TextView>(R.id.textUserName).text.toString())

        // "records" opens the records page by its full address on the web host
        val h5 = com.obvalia.talk.baseservice.query.ServerUrlUtil::class.java.getDeclaredField("sH5ConfigDomain").apply { isAccessible = true }
        h5.set(null, "https://h5.example")
        try {
            activity.findViewById<View>(R.id.recordText).performClick()
            // toUri(0) turns the started intent into a string, which is searched for the page
            // path.
            val records = AppUnderTest.nextStartedActivity()!!.toUri(0)
            assertTrue(records, records.contains("schedule-record-list"))
        } finally {
            h5.set(null, null)
        }
        api.close()
    }

    @Test
    fun bookingOffersTheCoursesTheHomePageGotAndThePickedSlotGoesOnToTheTeacherPick() {
        val api = signedIn()
        // Two courses, kid 15 and kid 16; later the second, kid 16 titled Story time, is picked.
        api.reply("/klian/kidapi/curriculum/learninfo/list", """{"ret":0,"ent":{"majorcurriculuminfo":[
            {"kid":15,"sid":51,"curriculumtitle":"Grammar"},{"kid":16,"sid":61,"curriculumtitle":"Story time"}]}}""")
        // init(null) runs before the home page request, so the booking service is ready to receive
        // the courses.
        SingleClassAppointmentUtils.init(null)
        // Asks the booking service by route for the name of kid 16; it gives Story time only after
        // the home page's reply has been passed on.
        val courseName = {
            RouterConstants.openUrl(null, "/junior_appointment/service/appointment/course",
                Param().apply { put("method", "getCourseName"); put("kid", 16L) }).data.optString("courseName")
        }
        // the home page asks for the student's courses and hands them to the booking service
        CustomerHomeViewModel().getLearningInfoList()
        waitFor { courseName() == "Story time" }
        assertEquals("Story time", courseName())

        val activity = openTimetable(api)
        val book = { activity.findViewById<View>(R.id.llAppointmentClassesSingle) }
        // the header hides the row if the list answers before the paid check: once the header knows, the list is pulled again
        val listView = activity.findViewById<QueryListView2>(R.id.appointmentListView)
        // Both conditions must hold before refresh: the row has its click listener, and the list
        // shows RefreshState.None, meaning no pull is in progress.
        waitFor { book().hasOnClickListeners() && listView.refreshView.state == RefreshState.None }
        listView.refresh()
        // A width above 0 means the row is laid out, which the touch at its middle needs.
        waitFor { book().isShown && book().width > 0 }
        // Touches the row at 0.5, its centre, through AppUnderTest's step driver.
        AppUnderTest.step(activity, "touch:llAppointmentClassesSingle@0.5")
        AppUnderTest.idleFor(Duration.ofMillis(100))
        // the course dialog lists the reply's courses; the second is picked
        AppUnderTest.step(activity, "tap:Story time")
        // Confirms the course dialog with the button labelled by string n.
        AppUnderTest.step(activity, "tap:" + activity.getString(R.string.n))
        val timePicker = AppUnderTest.nextStartedActivity()!!
        assertEquals(AppointmentTimePickerActivity::class.java.name, timePicker.component!!.className)
        // The picked course's kid, 16, must arrive as courseId.
        assertEquals(16L, timePicker.getLongExtra("courseId", 0))

        // Launches the time picker from the recorded intent, so its screen can be driven.
        val picker = AppUnderTest.launch(timePicker)
        AppUnderTest.idleFor(Duration.ofMillis(100))
        picker.findViewById<View>(R.id.textSingleAppointment).performClick()
        val slots = picker.findViewById<RecyclerView>(R.id.recyclerView)
        // The slot list gets an explicit measure and a 1080x1920 layout, so getChildAt(0) returns
        // a bound child.
        slots.measure(0, 0); slots.layout(0, 0, 1080, 1920)
        val slot = slots.getChildAt(0) as TextView
        slot.performClick()
        picker.findViewById<View>(R.id.textNext).performClick()
        val teachers = AppUnderTest.nextStartedActivity()!!
        assertEquals(OfficialCourseSelectTeacherNewActivity::class.java.name, teachers.component!!.className)
        assertEquals(16L, teachers.getLongExtra("courseId", 0))
        // start_time is in seconds: multiplied by 1000 and formatted as HH:mm, it must equal the
        // slot's label.
        assertEquals(slot.text.toString(), TimeUtil.formatTime(teachers.getLongExtra("start_time", 0) * 1000, "HH:mm"))
        api.close()
    }

    @Test
    fun aBookedClassShowsAWordedCancelWhoseTouchCancelsIt() {
        val api = signedIn()
        // The try reply offers two reasons, 7 and 8; the test picks 8, Travelling.
        api.reply("/klian/ugc/curriculum/classroom/v2/cancel/time/try", "{\"ret\":0,\"ent\":{\"tryst\":3," +
                "\"kid_title\":\"Phonics\",\"showreasons\":[{\"reasontype\":7,\"showreason\":\"Feeling ill\"}," +
                "{\"reasontype\":8,\"showreason\":\"Travelling\"}]}}")
        api.reply("/klian/ugc/curriculum/classroom/cancel/time", "{\"ret\":0}")
        val activity = openTimetable(api)
        val cancel = { activity.findViewById<ImageView>(R.id.imgCancel) }
        // Waits until the cancel icon is both shown and laid out.
        waitFor { cancel()?.isShown == true && cancel().width > 0 }
        // The icon's content description must be the app's cancel string, looked up by resource
        // name.
        assertEquals(activity.getString(activity.resources.getIdentifier("cancel", "string", activity.packageName)), cancel().contentDescription)
        // The icon must also have an image and a non-zero height.
        assertTrue(cancel().drawable != null && cancel().height > 0)

        // with the parent check off, a touch on it opens the cancel page for its time and lesson
        AppKeyValueStore.putBoolean("open_parent_check", false, true)
        // finally sets the flag back to true, so later tests keep the parent check on.
        try {
            AppUnderTest.step(activity, "touch:imgCancel@0.5")
            val intent = AppUnderTest.nextStartedActivity()!!
            assertEquals(JuniorCancelClassActivity::class.java.name, intent.component!!.className)
            val page = AppUnderTest.launch(intent)
            // Waits until both reasons from the try reply are listed.
            waitFor { (page.findViewById<RecyclerView>(R.id.rvReasons)?.adapter?.itemCount ?: 0) == 2 }
            AppUnderTest.step(page, "tap:Travelling")
            page.findViewById<View>(R.id.btnConfirm).performClick()
            // The page finishes after the confirm is handled.
            waitFor { page.isFinishing }
        } finally {
            AppKeyValueStore.putBoolean("open_parent_check", true, true)
        }
        // The cancel request carries lesson 9 and stamp 1900003600 from the booked class, and
        // reason type 8 from the chosen reason.
        val sent = JSONObject(api.requests().last { it.path == "/klian/ugc/curriculum/classroom/cancel/time" }.body)
        assertEquals(9L, sent.getLong("lessonid"))
        assertEquals(1900003600L, sent.getLong("stamp"))
        assertEquals(8, sent.getInt("reasontype"))
        api.close()
    }
}
