package cn.obvalia.junior.afterclass.order

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.cydevex.ui.widget.queryview.QueryListView2
import cn.obvalia.junior.afterclass.R
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.utils.FreeTrialUrlProvider
import com.obvalia.baselogic.utils.manage.SSLevelStudentChecker
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.obvalia.network.hostswitcher.DispatchCenter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import java.time.Duration
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn

/** The after-class screen, opened by its route: the order list it hosts (JuniorOrderFragment, /junior_afterclass/fragment/mycourse), filled from the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class MyCourseActivityTest {
    private lateinit var api: ApiStandIn

    @Before
    fun setUp() {
        api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        // The uid 5 given here is the one the first test reads back from the request.
        AccountImpl.getImpl().updateLoginState(false, 5L, "", "token")
    }

    @After
    fun tearDown() = api.close()

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns only the rows the RecyclerView has laid out and attached, not every item in its
     * adapter.
     */
    private fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    @Test
    fun ordersShowAsLessonAndAbsenceRows() {
        api.reply("/klian/order/student/list/all", """{"ret":0,"ent":{"items":[
            {"orderid":1,"lessonid":11,"kid":3,"coursewareid":21,"teaid":7,"ordertype":1,"lessontitle":"Unit 1 Animals","coursetitle":"Level 2"},
            {"orderid":2,"lessonid":12,"kid":3,"coursewareid":0,"teaid":7,"ordertype":1,"levelname":"Level 2 missed"},
            {"orderid":3,"lessonid":13,"kid":3,"coursewareid":22,"ordertype":4,"coursetitle":"Phonics video"}],"more":false},
            "ext":{"userinfos":[{"uid":7,"name":"Ms Lee"}]}}""")
        // Totalnum 10 with leftnum 3 means 7 lessons taken, and 7 of 10 is the progress of 70
        // waited for below.
        api.reply("/klian/kidapi/ugc/curriculum/student/lessoninfo", """{"ret":0,"ent":{"totalnum":10,"leftnum":3}}""")
        // display 1 makes the server ask for the unit exam card, the fourth list item beside the
        // three orders.
        api.reply("/klian/rtc/generalexam/task/unit/exam/overview", """{"ret":0,"ent":{"data":{"display":1,"route":"/x"}}}""")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // navigation(host) starts the activity from the host; nextStartedActivity then yields its
        // intent for launching.
        ARouter.getInstance().build("/junior_afterclass/activity/mycourse").navigation(host)
        val screen = AppUnderTest.launch(AppUnderTest.nextStartedActivity()) as MyCourseActivity

        val listView = screen.findViewById<QueryListView2>(R.id.orderListView)
        val list = listView.refreshableView
        val adapter = list.adapter as JuniorOrderAdapter
        // Up to 300 rounds, until the list holds 4 items and the progress bar reads 70.
        for (i in 0 until 300) {
            AppUnderTest.idleFor(Duration.ofMillis(50))
            if (adapter.mList.itemCount() == 4 && screen.findViewById<android.widget.ProgressBar>(R.id.lessonProgress)?.progress == 70) break
            Thread.sleep(20)
        }
        // Each order's row, built and bound as the list does: a lesson with its courseware, then a missed one.
        fun row(index: Int): List<String> {
            // Only positions whose view type is below JuniorOrderItemType's type count are kept,
            // so other view types do not shift the index. The holder is then created and bound
            // directly, so a row is read whether or not the list has laid it out.
            val position = (0 until adapter.itemCount).filter { adapter.getItemViewType(it) < JuniorOrderItemType.getTypeCount() }[index]
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            return texts(holder.itemView)
        }
        // The unit exam card the server shows goes first, then a lesson with its courseware, a missed one and a recorded one.
        assertEquals(listOf(3, 1, 2, 0), (0..3).map { JuniorOrderItemType.getType(adapter.mList.itemAt(it) as cn.obvalia.junior.afterclass.order.model.JuniorOrder) })
        // Row 1 is the lesson, because row 0 is the exam card.
        assertTrue(row(1).toString(), row(1).containsAll(listOf("Unit 1 Animals", "Level 2")))
        assertTrue(row(2).toString(), row(2).any { it.startsWith("Level 2 missed") })
        // The recorded order is checked only for rendering some text.
        assertTrue(row(3).isNotEmpty())
        // The header's progress: 7 of 10 lessons taken.
        assertEquals(70, screen.findViewById<android.widget.ProgressBar>(R.id.lessonProgress).progress)
        // Takes the first list request, the load made as the screen opened.
        val request = api.requests().first { it.path.endsWith("/order/student/list/all") }
        assertEquals(5L, JSONObject(request.body).optLong("uid"))
    }

    @Test
    fun aPickedCourseFilterNarrowsTheList() {
        // 5000000001 exceeds Int's 2147483647, while 12 fits, so the two kids reach the filter as
        // different number types.
        api.reply("/klian/order/student/list/all", """{"ret":0,"ent":{"items":[
            {"orderid":1,"lessonid":11,"kid":5000000001,"ordertype":1,"lessontitle":"Unit 1 Animals"},
            {"orderid":2,"lessonid":12,"kid":12,"ordertype":1,"lessontitle":"Adding up"}],"more":false}}""")
        // A course id above 2^31 reads as a Long, one below as an Int: both are the course's kids.
        api.reply("/klian/order/student/course/list", """{"ret":0,"ent":{"items":[
            {"course_name":"English","kids":[5000000001]},{"course_name":"Math","kids":[12,13]}]}}""")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ARouter.getInstance().build("/junior_afterclass/activity/mycourse").navigation(host)
        val screen = AppUnderTest.launch(AppUnderTest.nextStartedActivity()) as MyCourseActivity
        val filter = screen.findViewById<TextView>(R.id.courseFilterText)
        // Up to 200 rounds for the filter to turn visible.
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(50))
            if (filter.visibility == View.VISIBLE) break
            Thread.sleep(20)
        }

        // Shown, it names the first choice, all courses, before a pick.
        assertTrue(filter.isShown)
        assertEquals(screen.getString(R.string.a), filter.text.toString())
        val listView = screen.findViewById<QueryListView2>(R.id.orderListView)
        val adapter = listView.refreshableView.adapter as JuniorOrderAdapter
        // Items that are not JuniorOrder are skipped by the safe cast, so only order titles are
        // compared.
        fun titles() = (0 until adapter.mList.itemCount()).mapNotNull { (adapter.mList.itemAt(it) as? cn.obvalia.junior.afterclass.order.model.JuniorOrder)?.lessontitle }
        // As a user picks once the list has come: a refresh still under way takes no other (a busy machine).
        fun refreshLayout(v: View): SmartRefreshLayout? = when (v) {
            is SmartRefreshLayout -> v
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { refreshLayout(v.getChildAt(it)) }
            else -> null
        }
        // Up to 1500 rounds, until both orders are listed and the refresh layout is idle.
        for (i in 0 until 1500) {
            AppUnderTest.idleFor(Duration.ofMillis(50))
            if (titles().size == 2 && refreshLayout(listView)!!.state == RefreshState.None) break
            Thread.sleep(20)
        }
        assertEquals(listOf("Unit 1 Animals", "Adding up"), titles())
        // The server answers the filtered request with that course's lessons.
        api.reply("/klian/order/student/list/all", """{"ret":0,"ent":{"items":[
            {"orderid":2,"lessonid":12,"kid":12,"ordertype":1,"lessontitle":"Adding up"}],"more":false}}""")
        // The reply was swapped before this click, so the filtered request gets the one-lesson
        // answer.
        filter.performClick()
        val sheet = screen.findViewById<ViewGroup>(R.id.courseFilterSheet)
        assertEquals(View.VISIBLE, sheet.visibility)
        // Depth-first search for the first TextView whose text equals name exactly.
        fun find(v: View, name: String): TextView? = when (v) {
            is TextView -> v.takeIf { it.text.toString() == name }
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), name) }
            else -> null
        }
        find(sheet, "Math")!!.performClick()
        // The label shows the picked course as soon as it is tapped, before any answer.
        assertEquals("Math", filter.text.toString())
        // Waits until only the Math lesson is listed and no refresh is under way.
        for (i in 0 until 1500) {
            AppUnderTest.idleFor(Duration.ofMillis(50))
            if (titles() == listOf("Adding up") && refreshLayout(listView)!!.state == RefreshState.None) break
            Thread.sleep(20)
        }
        // Reads the latest list request whose body mentions kids, which is the filtered one.
        val sent = JSONObject(api.requests().last { it.path.endsWith("/order/student/list/all") && it.body.contains("kids") }.body)
        // Every kid of the picked course is sent, in the order the course list gave them.
        assertEquals("[12,13]", sent.getJSONArray("kids").toString())
        assertEquals(listOf("Adding up"), titles())

        filter.performClick()
        find(sheet, "English")!!.performClick()
        for (i in 0 until 1500) {
            AppUnderTest.idleFor(Duration.ofMillis(50))
            // Waits until a list request carrying the English course's id has been sent.
            if (api.requests().any { it.path.endsWith("/order/student/list/all") && it.body.contains("5000000001") }) break
            Thread.sleep(20)
        }
        val english = JSONObject(api.requests().last { it.path.endsWith("/order/student/list/all") && it.body.contains("kids") }.body)
        // The id above Int range must be sent whole, exactly as the course list gave it.
        assertEquals("[5000000001]", english.getJSONArray("kids").toString())
    }

    @Test
    fun aRowsActionsShowTheirWordsAndOpenTheirPages() {
        // One order with a merged video, a textbook and the teaching-material flag, so the row's
        // highlight, report and material actions have data to show.
        api.reply("/klian/order/student/list/all", """{"ret":0,"ent":{"items":[{"orderid":1,"lessonid":11,"kid":3,"coursewareid":21,
            "teaid":7,"videostatus":2,"mergevideourl":"https://m.example/1.mp4","textbook":{},"isteachmaterial":true,"lessontitle":"Unit 1"}],
            "more":false},"ext":{"userinfos":[{"uid":7,"name":"Ms Lee"}]}}""")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ARouter.getInstance().build("/junior_afterclass/activity/mycourse").navigation(host)
        val screen = AppUnderTest.launch(AppUnderTest.nextStartedActivity()) as MyCourseActivity
        val list = screen.findViewById<QueryListView2>(R.id.orderListView).refreshableView
        var row: View? = null
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(50))
            // Waits up to 200 rounds for the first laid-out row that has a review button.
            row = rows(list).firstOrNull { it.findViewById<View>(R.id.reviewButton) != null }
            if (row != null) break
            Thread.sleep(20)
        }
        // isShown needs the view and all its ancestors visible, and single() needs exactly one
        // text inside it.
        fun shown(id: Int) = row!!.findViewById<View>(id).let { v -> assertTrue(v.isShown); texts(v).single() }
        assertEquals("Rate the teacher", shown(R.id.rateTeacherButton))
        assertEquals("Highlights", shown(R.id.highlightButton))
        assertEquals(screen.getString(R.string.n), shown(R.id.reportButton))
        // The review entry opens its menu: preview and materials, the latter opening the lesson's material.
        row!!.findViewById<View>(R.id.reviewButton).performClick()
        assertEquals("Preview", shown(R.id.previewButton))
        assertEquals("Materials", shown(R.id.materialButton))
        // The material entry must start a page with the order's coursewareid, 21, as
        // course_ware_id.
        row!!.findViewById<View>(R.id.materialButton).performClick()
        assertEquals(21L, AppUnderTest.nextStartedActivity().getLongExtra("course_ware_id", 0))
    }

    @Test
    fun withNoOrdersANonVipStudentIsOfferedTheFreeTrial() {
        // Same reflective reset of the VIP check's last sync time as in the pad test, so ssok
        // false is fetched fresh.
        SSLevelStudentChecker::class.java.getDeclaredField("lastSyncTime").apply { isAccessible = true }.setLong(SSLevelStudentChecker, 0L)
        api.reply("/klian/order/student/list/all", """{"ret":0,"ent":{"items":[],"more":false}}""")
        api.reply("/klian/ugc/curriculum/isbuy/officialkid", """{"ret":0,"ssok":false}""")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ARouter.getInstance().build("/junior_afterclass/activity/mycourse").navigation(host)
        val screen = AppUnderTest.launch(AppUnderTest.nextStartedActivity()) as MyCourseActivity
        val listView = screen.findViewById<QueryListView2>(R.id.orderListView)
        var buy: TextView? = null
        // Waits up to 200 rounds for the buy button to appear in the empty state.
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(50))
            buy = screen.findViewById(R.id.tvBuy)
            if (buy != null) break
            Thread.sleep(20)
        }
        // The empty list says so in words and offers the trial.
        assertEquals("You have no classes yet", screen.findViewById<TextView>(R.id.tvAlert).text.toString())
        // The !! throws if the button never appeared.
        assertEquals("Get a free trial", buy!!.text.toString())

        buy.performClick()
        val started = AppUnderTest.nextStartedActivity()
        // The started page must carry the url the provider builds for its junior trial with 8.
        assertEquals(FreeTrialUrlProvider.getFreeTrialJuniorUrl(8), started.getStringExtra("url"))
    }
}
