/*
 * Drives the student report page end to end under Robolectric. setUp registers the app's routes,
 * logs in a user, routes to the page with a student and a lesson, and builds the activity from the
 * intent that navigation started. The api object answers the page's HTTP calls and keeps every
 * request, so tests can read back the JSON the page sent. One test checks when a report is sent
 * and which fields it carries; the other opens the report history from the page's view model and
 * reads its state through reflection.
 */
package com.obvalia.report.view

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.report.R
import com.rendavel.main.customer.RouteTables
import org.json.JSONObject
import org.junit.After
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
import stubs.api.ApiStandIn

/** "/report/activity/student": a teacher reports a student of a lesson and opens the student's report history. */
@RunWith(RobolectricTestRunner::class)
class ReportStudentActivityTest {
    private val api = ApiStandIn()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var page: ReportStudentActivity

    @Before
    fun setUp() {
        // Points the network layer at api's host, so the page's requests in these tests go to it.
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        // The 5L given here is what the sent report must carry as teaid at the end of the first
        // test.
        AccountImpl.getImpl().updateLoginState(false, 5L, "", "t")
        RouteTables.register()
        ARouter.init(app)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/report/activity/student")
            .withSerializable("student", MemberInfo(9, "Ann", "", "", 1)).withLong("lesson_id", 3).navigation(host)
        // Navigation only records the start intent. The page is built from that captured intent,
        // so it reads the same extras.
        page = Robolectric.buildActivity(ReportStudentActivity::class.java, start.StartCommand.AppUnderTest.nextStartedActivity()).setup().get()
    }

    @After
    fun tearDown() = api.close()

    /**
     * Polls up to 200 rounds, each running 50 ms of main-looper time and then sleeping 20 ms so
     * replies can arrive. It returns quietly on timeout, so the callers assert afterwards.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun anEmptyReportIsNotSentAndAWrittenOneIsSentForTheStudentAndLesson() {
        assertEquals("Ann", page.findViewById<TextView>(R.id.textName).text.toString())
        page.findViewById<View>(R.id.textSend).performClick()
        // With the content box empty, a click must send nothing to the set path.
        assertTrue(api.requests().none { it.path == "/klian/comment/teacher/classteacher/set" })

        // The reply is queued before the second click, so the send finds an answer and the page
        // can finish.
        api.reply("/klian/comment/teacher/classteacher/set", "{\"ret\":0}")
        page.findViewById<EditText>(R.id.editContent).setText("kept talking over the teacher")
        // The counter shows the typed length against 2000: "kept talking over the teacher" has 29
        // characters.
        assertEquals("29 / 2000", page.findViewById<TextView>(R.id.textCurrentLength).text.toString())
        page.findViewById<View>(R.id.textSend).performClick()
        waitFor { page.isFinishing }
        assertTrue(page.isFinishing)
        val sent = JSONObject(api.requests().last { it.path == "/klian/comment/teacher/classteacher/set" }.body)
        assertEquals(9L, sent.getLong("stuid"))
        assertEquals(3L, sent.getLong("lessonid"))
        assertEquals(5L, sent.getLong("teaid"))
        assertEquals("kept talking over the teacher", sent.getString("content"))
    }

    @Test
    fun theReportListOpensTheStudentsHistoryWhoseHeaderTogglesTheFilterSheet() {
        page.viewModel().showReportList(page)
        val history = Robolectric.buildActivity(ReportStudentHistoryActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        assertFalse(history.isFinishing)
        // mViewModel is declared on the activity's superclass, so the lookup starts there. The
        // view model's private reportRecords LiveData holds the ReportDetailList the history was
        // opened with.
        val list = history.javaClass.superclass.getDeclaredField("mViewModel").apply { isAccessible = true }.get(history)
            .let { vm -> vm.javaClass.getDeclaredField("reportRecords").apply { isAccessible = true }.get(vm) as androidx.lifecycle.MutableLiveData<*> }
            .value as com.obvalia.report.model.ReportDetailList
        assertEquals(9L, list.studentId)
        val sheet = history.findViewById<View>(R.id.d)
        assertEquals(View.GONE, sheet.visibility)
        history.findViewById<View>(R.id.e).performClick()
        assertEquals(View.VISIBLE, sheet.visibility)
        history.findViewById<View>(R.id.e).performClick()
        assertEquals(View.GONE, sheet.visibility)
    }

    /**
     * getDeclaredField sees only a class's own fields, so asking ReportStudentActivity itself for
     * mViewModel would throw NoSuchFieldException.
     */
    private fun ReportStudentActivity.viewModel() = this.javaClass.superclass.getDeclaredField("mViewModel")
        .apply { isAccessible = true }.get(this) as com.obvalia.report.view_model.ReportStudentViewModel
}
