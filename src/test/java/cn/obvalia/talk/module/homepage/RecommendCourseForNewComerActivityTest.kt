/*
 * Runs the newcomer course recommendation end to end against a test server whose replies are set
 * per path. setUp signs a member in and answers the label, coupon and course-list calls, and each
 * test reaches the screen through the label page's done button. The helpers poll the main looper
 * instead of sleeping a fixed time, read back the JSON the screen sent, and find dialog buttons by
 * their text. The tests cover a buy with enough balance, a buy short of balance that goes to
 * recharge, a refused buy, and leaving before any buy.
 */
package cn.obvalia.talk.module.homepage

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import cn.obvalia.talk.R
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.account.profile.CustomerAccountProfile
import com.obvalia.base.appointment.schedule.OtherScheduleTableActivity
import com.obvalia.baselogic.appointment.OtherScheduleTableOption
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.pay.pay.RechargeActivity
import com.obvalia.utils.datastore.IDataStoreOwner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn

/** The newcomer's course recommendation, opened the way the first label page opens it, with the API stand-in as the server. */
@RunWith(RobolectricTestRunner::class)
class RecommendCourseForNewComerActivityTest {
    private lateinit var api: ApiStandIn

    @Before
    fun setUp() {
        IDataStoreOwner.setApplication(RuntimeEnvironment.getApplication())
        api = AppUnderTest.server()
        // The dispatcher is given the test server's host as its only host, so the screen's
        // requests meet the replies set up below.
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(false, 7, "", "token")
        api.reply("/klian/label/get", """{"ret":0,"ent":{}}""")
        api.reply("/klian/label/pick/finish", """{"ret":0,"ent":{"picture":"","type":0}}""")
        api.reply("/klian/trade/wallet/coupon/trade/list", """{"ret":0,"ent":{"items":[],"more":false}}""")
        // Two courses come back, ids 11 and 12 at prices 3000 and 4500, both owned by user 9,
        // whose name the ext users list supplies.
        api.reply("/klian/ugc/curriculum/get", """{"ret":0,"ent":{"items":[${course(11, "Talk A", 3000)},${course(12, "Talk B", 4500)}],"more":false},
            "ext":{"users":[{"uid":9,"name":"Tina"}]}}""")
    }

    /**
     * Each course carries one price entry whose id is the course id with a 1 appended, so course
     * 12 gets price id 121, as the buy test expects.
     */
    private fun course(id: Int, title: String, price: Int) =
        """{"id":$id,"ctype":2,"title":"$title","owner":9,"price":$price,"prices":[{"id":${id}1,"price":$price,"count":1}]}"""

    /**
     * Polls up to 300 times, each time running the main looper's pending work and then sleeping 10
     * ms, so it waits about 3 seconds at most. It returns without failing when the condition never
     * holds, leaving the caller's next assert to report it.
     */
    private fun until(done: () -> Boolean) {
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    /**
     * Waits for a request to the path, then parses the body of the latest such request; if none
     * arrived in time, last throws and fails the test.
     */
    private fun sent(path: String): JSONObject {
        until { api.requests().any { it.path == path } }
        return JSONObject(api.requests().last { it.path == path }.body)
    }

    /** The first label page's done button with the server naming no page for a new member: the recommendation opens. */
    private fun openFromFirstLabelPage(): Activity {
        // completion fills in the route's destination class, which the intent below is built from.
        val postcard = ARouter.getInstance().build("/teacher_setting/setting/custom/tags/show")
        LogisticsCenter.completion(postcard)
        val labels = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), postcard.destination))
        labels.findViewById<View>(com.obvalia.teacher.settings.R.id.tvDone).performClick()
        // Tapping done must start the recommendation screen, which is then launched from the
        // intent that was started.
        val next = AppUnderTest.nextStartedActivity()!!
        assertEquals(RecommendCourseForNewComerActivity::class.java.name, next.component!!.className)
        return AppUnderTest.launch(next)
    }

    /**
     * The list is the QueryListView's refreshable ListView, whose counts include header rows, so
     * callers add headerViewsCount to the number of courses.
     */
    private fun rows(a: Activity): ListView = a.findViewById<ViewGroup>(R.id.qvRecommendCourse).let {
        (it as cn.cydevex.ui.widget.queryview.QueryListView).refreshableView
    }

    private fun buyText(a: Activity) = a.findViewById<TextView>(R.id.tvBuy).text.toString()

    /**
     * Searches the dialog's view tree depth first and returns the first TextView whose text
     * matches exactly, or null when none does.
     */
    private fun dialogText(dialog: Dialog, text: String): View? {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(dialog.window!!.decorView)
    }

    @Test
    fun recommendedCoursesShowAndTheBoughtOneOpensItsTeachersSchedule() {
        // This balance lets the buy go ahead without a recharge.
        CustomerAccountProfile.getInstance().parseProfile(JSONObject("""{"balance2":100000}"""))
        api.reply("/klian/ugc/curriculum/buy", """{"ret":0}""")
        val a = openFromFirstLabelPage()
        val list = rows(a)
        // Both courses are in the adapter once its count is the header rows plus two.
        until { list.adapter.count == list.headerViewsCount + 2 }
        val query = sent("/klian/ugc/curriculum/get")
        assertEquals(0, query.getLong("owner"))
        assertEquals(1, query.getInt("official"))
        // The first course is chosen by default, and its price of 3000 shows as ￥30.00 after the
        // prompt.
        assertEquals(a.getString(R.string.buy_course_confirm_prompt) + "(￥30.00)", buyText(a))

        // The adapter can hold the rows before the list has laid them out, so this waits for the
        // child views before reading one.
        until { list.childCount == list.headerViewsCount + 2 }
        // Child index headerViewsCount + 1 is the second course, Talk B.
        val second = list.getChildAt(list.headerViewsCount + 1)
        assertEquals("Talk B", second.findViewById<TextView>(R.id.tvCourseTitle).text.toString())
        assertEquals("￥45.00", second.findViewById<TextView>(R.id.tvCoursePrice).text.toString())
        second.performClick()
        assertEquals(a.getString(R.string.buy_course_confirm_prompt) + "(￥45.00)", buyText(a))

        a.findViewById<View>(R.id.tvBuy).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.obvalia.pay.R.id.e).performClick()
        // The buy names the selected course 12 and its price entry 121, not the default first
        // course.
        val buy = sent("/klian/ugc/curriculum/buy")
        assertEquals(12, buy.getLong("kid"))
        assertEquals(121, buy.getLong("priceid"))
        assertEquals(16, buy.getInt("channel"))
        // After a successful buy, the next screen is the teacher's schedule for course 12, with
        // user 9, the course owner, as the servicer.
        val next = AppUnderTest.nextStartedActivity()!!
        assertEquals(OtherScheduleTableActivity::class.java.name, next.component!!.className)
        val option = next.getSerializableExtra("option") as OtherScheduleTableOption
        assertEquals(12, option.courseId)
        assertEquals(9, option.servicer!!.uid)
        // The screen closes itself after starting the schedule, and until gives that time to
        // happen.
        until { a.isFinishing }
        assertTrue(a.isFinishing)
    }

    @Test
    fun aBalanceShortOfThePriceOpensTheRechargeAndARechargeTriesTheBuyAgain() {
        // With a zero balance, the buy has to go through recharge first.
        CustomerAccountProfile.getInstance().parseProfile(JSONObject("""{"balance2":0}"""))
        val a = openFromFirstLabelPage()
        val list = rows(a)
        until { list.adapter.count == list.headerViewsCount + 2 }
        a.findViewById<View>(R.id.tvBuy).performClick()
        val firstDialog = ShadowDialog.getLatestDialog()
        firstDialog.findViewById<View>(com.obvalia.pay.R.id.e).performClick()
        val recharge = AppUnderTest.nextStartedActivity()!!
        assertEquals(RechargeActivity::class.java.name, recharge.component!!.className)
        // The recharge asks for 30.0, the first course's price of 3000 shown as 30.00, and no buy
        // request is sent before it.
        assertEquals(30.0, recharge.getDoubleExtra("amount", 0.0), 0.001)
        assertTrue(api.requests().none { it.path == "/klian/ugc/curriculum/buy" })

        // Handing the recharge back as RESULT_OK makes the screen try the buy again and show a new
        // dialog; the loop waits until the latest dialog is no longer the first one.
        shadowOf(a).receiveResult(recharge, Activity.RESULT_OK, null)
        until { ShadowDialog.getLatestDialog() !== firstDialog }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(a.isFinishing)
    }

    @Test
    fun aRefusedBuyOpensNoScheduleAndLeavingStillAsks() {
        CustomerAccountProfile.getInstance().parseProfile(JSONObject("""{"balance2":100000}"""))
        // A ret of -1 with a message is a refused buy.
        api.reply("/klian/ugc/curriculum/buy", """{"ret":-1,"msg":"sold out"}""")
        val a = openFromFirstLabelPage()
        val list = rows(a)
        until { list.adapter.count == list.headerViewsCount + 2 }
        a.findViewById<View>(R.id.tvBuy).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.obvalia.pay.R.id.e).performClick()
        // No course was picked, so the buy names the first course, 11.
        assertEquals(11, sent("/klian/ugc/curriculum/buy").getLong("kid"))
        // A condition that never holds makes until wait its full time, about 3 seconds, so a
        // schedule started late would still be caught by the next check.
        until { false }
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertFalse(a.isFinishing)
        // Even after the failed buy, back shows the leave prompt rather than closing the screen.
        a.onBackPressed()
        assertTrue(dialogText(ShadowDialog.getLatestDialog(), a.getString(R.string.exclusive_close_tip)) != null)
    }

    @Test
    fun leavingBeforeABuyAsksFirstAndOnlyTheLeaveAnswerCloses() {
        val a = openFromFirstLabelPage()
        // Back before any buy opens a prompt; answering with the go-on text keeps the screen,
        // while the close text finishes it.
        a.onBackPressed()
        val ask = ShadowDialog.getLatestDialog()
        dialogText(ask, a.getString(R.string.exclusive_goon))!!.performClick()
        assertFalse(a.isFinishing)

        a.onBackPressed()
        dialogText(ShadowDialog.getLatestDialog(), a.getString(R.string.exclusive_close))!!.performClick()
        assertTrue(a.isFinishing)
    }
}
