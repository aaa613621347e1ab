/*
 * Opens the single-teacher selection screen by its route against the test server and checks four
 * paths. These are the teacher-list request and its rows, the refusal toast when the stamp check
 * says a picked teacher cannot take the class, the date header's check of time against booking
 * type, and back handling of the filter panel. Each test points DispatchCenter at the server, sets
 * a login state, scripts replies by path and launches the started activity. It then polls until
 * the list adapter fills, and lays the list out so its rows exist as children.
 */
package cn.obvalia.junior.appointment.selectteacher

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.cydevex.ui.widget.queryview.QueryListView2
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.selectteacher.header.TeacherFilterHeaderView
import cn.obvalia.junior.appointment.selectteacher.search.OfficialCourseSearchTeacherActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.network.hostswitcher.DispatchCenter
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import start.StartCommand.AppUnderTest

/**
 * The teacher list screen, opened by its route: the activity hosts OfficialCourseSelectTeacherNewOuterFragment
 * (nav bar, filter panel, after-action), which hosts OfficialCourseSelectTeacherBestFragment (the list and its
 * date header).
 */
@RunWith(RobolectricTestRunner::class)
class OfficialCourseSelectTeacherNewActivityTest {

    /**
     * Collects the text of every TextView under a view, depth-first, so a custom toast layout can
     * be compared as a list of strings.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theTeachersFreeAtThePickedTimeAreListed() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(false, 41, "", "t")
        val path = "/klian/teacherapi/teachermg/appoint/teacher/get"
        // the second item names a teacher the reply does not describe, so it is left out
        api.reply(path, """{"ret":0,"ent":{"items":[{"uid":7,"isdefault":true},{"uid":8}],"more":false},
            "ext":{"userinfos":[{"uid":7,"name":"Anna","nick":"Anna","opdesc":"Phonics teacher"}]}}""")

        ARouter.getInstance().build("/junior_appointment/select/single/teacher")
            .withLong("courseId", 12).withLong("start_time", 1700000000L).withInt("afterAction", 1).navigation()
        val activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity())
        val list = activity.findViewById<QueryListView2>(R.id.teacherListView).refreshableView
        // Polls up to 200 rounds of a 20 ms idle plus a 20 ms sleep until the adapter has an item.
        // On timeout the loop simply ends, and the assertions then fail.
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            if ((list.adapter?.itemCount ?: 0) > 0) break
            Thread.sleep(20)
        }
        // Measuring and laying out at 1080 by 1920 makes the list create child rows, which
        // getChildAt below reads.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)

        val sent = JSONObject(api.requests().last { it.path == path }.body)
        assertEquals(12, sent.getLong("kid"))
        assertEquals(1700000000L, sent.getJSONArray("stampsbyone").getLong(0))
        // The count is checked before any row is read, so a missing row fails here rather than at
        // getChildAt.
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        assertEquals("Anna", row.findViewById<TextView>(R.id.L1).text.toString())
        assertEquals("Phonics teacher", row.findViewById<TextView>(R.id.R1).text.toString())
        // the bar's search image shows, and a tap opens the teacher search
        val search = activity.findViewById<ImageView>(com.obvalia.talk.baselogic.R.id.M)
        assertTrue(search.drawable != null)
        search.performClick()
        assertEquals(OfficialCourseSearchTeacherActivity::class.java.name, AppUnderTest.nextStartedActivity()!!.component!!.className)
        api.close()
    }

    @Test
    fun aPickedTeacherWhoCannotTakeTheClassIsRefusedWithTheServersReason() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(false, 41, "", "t")
        api.reply("/klian/teacherapi/teachermg/appoint/teacher/get", """{"ret":0,"ent":{"items":[{"uid":7}],"more":false},
            "ext":{"userinfos":[{"uid":7,"name":"Anna"}]}}""")
        val check = "/klian/kidapi/appointment/stu/stamp/check"
        // The stamp check replies canhold false with a message, and the test expects exactly that
        // message as the toast.
        api.reply(check, """{"ret":0,"canhold":false,"message":"Anna is busy then"}""")

        // a request number lets the list pick a teacher; afterAction 1 books a single class
        ARouter.getInstance().build("/junior_appointment/select/single/teacher")
            .withLong("courseId", 12).withLong("requestNumber", 3L).withLong("start_time", 1700000000L)
            .withInt("afterAction", 1).navigation()
        val activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity())
        val list = activity.findViewById<QueryListView2>(R.id.teacherListView).refreshableView
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            if ((list.adapter?.itemCount ?: 0) > 0) break
            Thread.sleep(20)
        }
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // Clicks B1 in the first row, which the test expects to send the stamp check for uid 7.
        list.getChildAt(0).findViewById<TextView>(R.id.B1).performClick()
        // Waits until any toast appears, since the check reply arrives asynchronously.
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            if (ShadowToast.getLatestToast() != null) break
            Thread.sleep(20)
        }

        val sent = JSONObject(api.requests().last { it.path == check }.body)
        assertEquals(7L, sent.getLong("teaid"))
        // For afterAction 1, the test expects SelfHold as appoint_type.
        assertEquals("SelfHold", sent.getString("appoint_type"))
        // The toast is read through its view, whose texts must be exactly the server message and
        // nothing else.
        assertEquals(listOf("Anna is busy then"), texts(ShadowToast.getLatestToast().view!!))
        api.close()
    }

    @Test
    fun withoutAPickedTimeTheDateHeaderAsksForABookingTypeBeforeAPickedSlotIsSearched() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(false, 41, "", "t")
        api.reply("/klian/teacherapi/teachermg/appoint/teacher/get", """{"ret":0,"ent":{"items":[{"uid":7}],"more":false},
            "ext":{"userinfos":[{"uid":7,"name":"Anna"}]}}""")

        // No start_time is given, so the screen opens with no picked time.
        ARouter.getInstance().build("/junior_appointment/select/single/teacher").withLong("courseId", 12).navigation()
        val activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity())
        val list = activity.findViewById<QueryListView2>(R.id.teacherListView).refreshableView
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            // Waits for more than one item, unlike the other tests. The reply names a single
            // teacher, and the header found inside the list below is expected to make up the rest
            // of the count.
            if ((list.adapter?.itemCount ?: 0) > 1) break
            Thread.sleep(20)
        }
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // An extra 200 ms of idle lets pending work settle before the header is searched for.
        AppUnderTest.idleFor(Duration.ofMillis(200))

        // Returns the first TeacherFilterHeaderView found depth-first under a view, or null.
        fun find(view: View): TeacherFilterHeaderView? = view as? TeacherFilterHeaderView
            ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val header = find(list)!!
        // A time of -1 with type 0 passes. A time of 1_800_000 passes with type 1 but fails with
        // type 0, and only that failing call is expected to toast the G1 string.
        assertTrue(header.checkTimeAndType(-1L, 0))
        assertTrue(header.checkTimeAndType(1_800_000L, 1))
        assertFalse(header.checkTimeAndType(1_800_000L, 0))
        assertEquals(listOf(activity.getString(R.string.G1)), texts(ShadowToast.getLatestToast().view!!))
        api.close()
    }

    @Test
    fun backFirstClosesAnOpenFilterPanelAndOnlyThenLeaves() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(false, 41, "", "t")
        ARouter.getInstance().build("/junior_appointment/select/single/teacher")
            .withLong("courseId", 12).withLong("start_time", 1700000000L).navigation()
        val activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity()) as androidx.fragment.app.FragmentActivity
        AppUnderTest.idleFor(Duration.ofMillis(100))
        // A lambda is used so each check reads the current fragment in flFilterContainer of the
        // activity's single top-level fragment.
        val panel = { activity.supportFragmentManager.fragments.single()
            .childFragmentManager.findFragmentById(R.id.flFilterContainer) }

        assertTrue(activity.findViewById<View>(com.obvalia.talk.baselogic.R.id.N).isShown)
        activity.findViewById<View>(com.obvalia.talk.baselogic.R.id.N).performClick()
        AppUnderTest.idleFor(Duration.ofMillis(100))
        assertTrue(panel() is OfficialCourseTeacherFilterFragment)

        // With the panel open, the click on H should remove the panel yet leave the activity
        // running; a further back is not exercised here.
        assertTrue(activity.findViewById<View>(com.obvalia.talk.baselogic.R.id.H).isShown)
        activity.findViewById<View>(com.obvalia.talk.baselogic.R.id.H).performClick()
        AppUnderTest.idleFor(Duration.ofMillis(100))
        assertEquals(null, panel())
        assertFalse(activity.isFinishing)
        api.close()
    }
}
