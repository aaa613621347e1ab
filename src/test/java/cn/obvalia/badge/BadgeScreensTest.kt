/*
 * Drives the badge screens end to end in Robolectric. setUp points the network dispatcher at the
 * api host, sets the account state with id 5, registers the route tables and starts ARouter. Each
 * test then opens a screen or service by its route. Server replies are set per path with api.reply
 * before a screen asks for them, and api.requests() is read afterwards to check what was sent.
 * Replies handled asynchronously are awaited with waitFor before the assertions.
 */
package cn.obvalia.badge

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseservice.badge.Badge
import com.obvalia.talk.baseservice.service.BadgeService
import com.rendavel.main.customer.RouteTables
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.api.ApiStandIn

/** The badge screens, the badge service and its BadgeDetailDialog, opened by their routes with the API stand-in's replies. */
@RunWith(RobolectricTestRunner::class)
class BadgeScreensTest {
    private val api = ApiStandIn()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var host: Activity

    @Before
    fun setUp() {
        // The api's host is the one entry of the first array, and the request checks below read
        // what reached it.
        com.obvalia.network.hostswitcher.DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(false, 5L, "", "t")
        RouteTables.register()
        ARouter.init(app)
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = api.close()

    /**
     * Builds a Badge by parsing JSON that holds the given id and count plus a fixed title and
     * content, which the detail dialog assertions read back.
     */
    private fun badge(id: Long, count: Int) = Badge().parse(JSONObject().put("id", id).put("title", "Early bird")
        .put("content", "Came to class early").put("count", count))

    /**
     * Polls up to 200 times, idling the main looper and then sleeping 20 ms, so it waits about 4
     * seconds at most; on timeout it returns quietly and leaves the failure to the assertion that
     * follows.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
    }

    /**
     * Returns the text of the first TextView found depth-first in the latest toast's view, or null
     * when there is no toast or no TextView in it.
     */
    private fun toastText(): String? {
        fun find(v: View?): String? = when (v) {
            is TextView -> v.text.toString()
            is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(ShadowToast.getLatestToast()?.view)
    }

    /**
     * extras runs on the Postcard before navigation so its with-calls travel with the route;
     * navigation from host only records the start, so the activity is then built from the Intent
     * that nextStartedActivity() gives.
     */
    private fun <T : Activity> open(path: String, cls: Class<T>, extras: (com.alibaba.android.arouter.facade.Postcard) -> Unit = {}): T {
        val card = ARouter.getInstance().build(path)
        extras(card)
        card.navigation(host)
        return Robolectric.buildActivity(cls, start.StartCommand.AppUnderTest.nextStartedActivity()).setup().get()
    }

    @Test
    fun anotherUsersBadgeOpensItsDetailWithoutTheShowOffButton() {
        val page = open("/common_badge/other/badgelist", OtherBadgeListActivity::class.java) {
            // The page reads its badge list and the user from these serializable extras.
            it.withSerializable("badges", arrayListOf(badge(1, 2))).withSerializable("user", MemberInfo(9, "Ann", "", "", 1))
        }
        val adapter = page.findViewById<android.widget.GridView>(R.id.gridView).adapter
        // The badge with count 2 sits at adapter position 3 and shows its count as x2.
        val row = adapter.getView(3, null, page.findViewById(R.id.gridView))
        assertEquals("x2", row.findViewById<TextView>(R.id.tv_count).text.toString())
        row.findViewById<View>(R.id.item_root).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Early bird", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("Came to class early", dialog.findViewById<TextView>(R.id.tv_description).text.toString())
        // The user here has id 9, not the id 5 set in setUp, and the show-off view is gone.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_show_off).visibility)
    }

    @Test
    fun showingOffOwnBadgeAsksForTheShareImageAndShowsTheServersError() {
        // The reply is set before the click: ret -1 together with the message the toast is
        // expected to show.
        api.reply("/klian/honour/badge/info/share/img/v2", "{\"ret\":-1,\"msg\":\"no picture\"}")
        val service = ARouter.getInstance().build("/common_badge/service").navigation() as BadgeService
        // MemberInfo id 5 matches the id given to updateLoginState, and this time the show-off
        // view is visible.
        service.showBadgeDetailDialog(host, MemberInfo(5, "Me", "", "", 1), badge(7, 1), null)
        val dialog = ShadowDialog.getLatestDialog()
        val showOff = dialog.findViewById<View>(R.id.tv_show_off)
        assertEquals(View.VISIBLE, showOff.visibility)
        showOff.performClick()
        // The share request is answered asynchronously, so the test polls for the toast.
        waitFor { toastText() == "no picture" }
        assertEquals("no picture", toastText())
        // The last request on the share-image path carries badge id 7 under the key field.
        assertEquals(7L, JSONObject(api.requests().last { it.path == "/klian/honour/badge/info/share/img/v2" }.body).getLong("key"))
    }

    @Test
    fun theRedPaperDetailShowsItsTitleAndProgress() {
        // The reply for id 3 has title Welcome, partcn 10, grabcn 4 and no items; the header line
        // then starts with Opened 4/10, grabcn over partcn.
        api.reply("/klian/trade/luckybag/grab/info", "{\"ret\":0,\"ent\":{\"info\":{\"id\":3,\"title\":\"Welcome\",\"deno\":100," +
            "\"balance\":60,\"partcn\":10,\"grabcn\":4},\"items\":[],\"more\":false}}")
        // The red paper id goes in as a long extra and comes back as id in the request body.
        val page = open("/common_badge/red_paper_detail", CheckInRedPaperDetailActivity::class.java) { it.withLong("red_paper", 3) }
        val title = page.findViewById<TextView>(R.id.tvHeaderTop)
        // The title is filled only once the reply has been handled, so the test polls for it
        // before the checks.
        waitFor { title.text.isNotEmpty() }
        assertEquals("Welcome", title.text.toString())
        assertTrue(page.findViewById<TextView>(R.id.tvHeaderBottom).text.toString().startsWith("Opened 4/10"))
        // With no description from the server the line below the list stays hidden.
        assertEquals(View.GONE, page.findViewById<View>(R.id.tvBelowList).visibility)
        assertEquals(3L, JSONObject(api.requests().last { it.path == "/klian/trade/luckybag/grab/info" }.body).getLong("id"))
    }

    @Test
    fun aGainedBadgeMessageOpensTheCertificateWithItsBadge() {
        val content = JSONObject().put("id", 3).put("title", "Star").put("content", "Ten classes").put("count", 1)
        // A single-chat message whose content is the badge JSON as a string is handed to
        // BadgeMessageManager before the page opens, and the page then shows that badge.
        com.obvalia.talk.baseservice.badge.BadgeMessageManager.getInstance().onMessage(0,
            cn.weldalor.im.chat.ChatMessage(cn.weldalor.im.chat.data.ChatType.kSingleChat).parse(JSONObject().put("content", content.toString())))
        val page = open("/common_badge/get_certification", BadgeActivity::class.java)
        assertEquals("Star", page.findViewById<TextView>(R.id.tv_badge_title).text.toString())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tv_share).visibility)
        // The close picture says what it does, and closes the page.
        page.findViewById<View>(R.id.iv_close).also { assertEquals("Close", it.contentDescription) }.performClick()
        // The click on the close view finishes the activity, which isFinishing reports.
        assertTrue(page.isFinishing)
    }
}
