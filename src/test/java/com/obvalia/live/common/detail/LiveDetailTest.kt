/*
 * Opens the live-cast detail page by its ARouter route with a room_id extra and checks what the
 * page shows and sends for free, paid, ended, refused and owned rooms. setUp points DispatchCenter
 * at the api server, logs in user 9 and queues one comment, so every page's comment list has a
 * known row; each test then queues its own get/info reply before opening the page. Text checks go
 * through laidOut, which measures and lays out the whole window at 1080 by 1920 so that list rows
 * get built, and through texts, which gathers the text of visible TextViews. The until loop here
 * allows up to 1000 steps of 50 ms and, like the other files' loops, ends without failing.
 */
package com.obvalia.live.common.detail

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.livebroadcast.R
import com.obvalia.network.hostswitcher.DispatchCenter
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
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn
import java.time.Duration

/** A live cast's detail page opened by its route: the room (its length in minutes), its comments (DirectBroadcastingDetailFragment), enrolling in a free room, the recording of an ended paid one, a refused room, and the owner deleting a room. */
@RunWith(RobolectricTestRunner::class)
class LiveDetailTest {
    private lateinit var api: ApiStandIn

    @Before
    fun setUp() {
        IDataStoreOwner.setApplication(RuntimeEnvironment.getApplication())
        api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(false, 9, "", "token")
        api.reply("/klian/ugc/generalcomment/comment/list", "{\"ret\":0,\"ent\":{\"items\":[{\"cid\":1,\"uid\":8,\"text\":\"Great class\"}],\"more\":false},\"ext\":{\"users\":[{\"uid\":8,\"name\":\"Tom\"}]}}")
    }

    private fun until(done: () -> Boolean) {
        for (i in 0 until 1000) {
            AppUnderTest.idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
    }

    /**
     * Exact specs force a full measure and layout pass on the decor view; without it, list and
     * pager children may never be created and texts would miss them.
     */
    private fun laidOut(a: Activity): View {
        val root = a.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        return root
    }

    /**
     * Only the TextView's own visibility is checked, not its parents', so a VISIBLE text inside a
     * GONE group is still listed; leaves that are not TextViews add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.visibility == View.VISIBLE) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun sent(path: String) = api.requests().lastOrNull { it.path == path }?.let { JSONObject(it.body) }

    private fun open(roomId: Long): Activity {
        val postcard = ARouter.getInstance().build("/livecast/directbroadcasting/detail")
        // completion resolves the route's destination class without navigating, so the test can
        // build its own intent with the room_id extra and launch it through AppUnderTest.
        LogisticsCenter.completion(postcard)
        return AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), postcard.destination).putExtra("room_id", roomId))
    }

    @Test
    fun aFreeRoomShowsItsFactsAndCommentsAndEnrolls() {
        api.reply("/klian/ugc/livecast/get/info", "{\"ret\":0,\"ent\":{\"enroll\":0,\"info\":{\"id\":71,\"uid\":7,\"title\":\"Evening English\","
                + "\"status\":0,\"start_time\":4102444800,\"duration\":3600}},\"ext\":{\"users\":[{\"uid\":7,\"name\":\"Ms Lee\"}]}}")
        val a = open(71)
        val action = a.findViewById<TextView>(R.id.btn_action)
        // The hour the server keeps in seconds shows in minutes.
        val facts = listOf("Evening English", "60" + a.getString(R.string.livecast_duration_unit),
            a.getString(R.string.livecast_free), "Ms Lee", "Follow", "Great class")
        // The duration 3600 is in seconds and shows as 3600 / 60 = 60 with the unit string
        // appended; the wait also needs the action button to carry the free-enroll label.
        until { action.text.toString() == a.getString(R.string.livecast_enroll_free) && texts(laidOut(a)).containsAll(facts) }
        // The info request must carry rank 1, and the comment list must be asked for with the room
        // id as bussid.
        assertEquals(1, sent("/klian/ugc/livecast/get/info")!!.getInt("rank"))
        assertEquals(71L, sent("/klian/ugc/generalcomment/comment/list")!!.getLong("bussid"))
        assertTrue(texts(laidOut(a)).containsAll(facts))

        api.reply("/klian/ugc/livecast/enroll", "{\"ret\":0}")
        action.performClick()
        until { action.text.toString() == a.getString(R.string.livecast_enter_room) }
        // After the click the button must turn to the enter-room label; the enroll request carried
        // lid 71 and a coupons array that holds a single 0.
        assertEquals(71L, sent("/klian/ugc/livecast/enroll")!!.getLong("lid"))
        assertEquals("[0]", sent("/klian/ugc/livecast/enroll")!!.getJSONArray("coupons").toString())
    }

    @Test
    fun aRoomLoadedBeforeTheCommentsPageIsAttachedFillsItsHeader() {
        api.reply("/klian/ugc/livecast/get/info", "{\"ret\":0,\"ent\":{\"enroll\":0,\"info\":{\"id\":75,\"uid\":7,\"title\":\"Evening English\","
                + "\"status\":0,\"start_time\":4102444800,\"comment_count\":12}},\"ext\":{\"users\":[{\"uid\":7,\"name\":\"Ms Lee\"}]}}")
        val postcard = ARouter.getInstance().build("/livecast/directbroadcasting/detail")
        LogisticsCenter.completion(postcard)
        // Shown only once the room has loaded, so the pager attaches the comments page after that.
        val page = org.robolectric.Robolectric.buildActivity(postcard.destination.asSubclass(Activity::class.java),
            Intent(RuntimeEnvironment.getApplication(), postcard.destination).putExtra("room_id", 75L)).create().start().postCreate(null).resume()
        val a = page.get()
        // The page was stepped through create, start, postCreate and resume without visible(), so
        // its window is not attached yet when the room loads; the comments page is therefore
        // attached after the room data is in, which is the order this test guards.
        until { a.findViewById<TextView>(R.id.tvTitle).text.toString() == "Evening English" }
        // Making the page visible attaches the window; the header views exist only after that,
        // hence the wait for livecast_detail_title.
        page.visible()
        until { laidOut(a).findViewById<View>(R.id.livecast_detail_title) != null }
        fun header(id: Int) = a.findViewById<TextView>(id).text.toString()
        assertEquals("Ms Lee", header(R.id.livecast_detail_owner_name))
        assertEquals("Evening English", header(R.id.livecast_detail_title))
        // The header takes comment_count 12 from the info reply and formats it into
        // livecast_comment_count.
        assertEquals(a.getString(R.string.livecast_comment_count, 12), header(R.id.livecast_detail_comment_count))
    }

    /** A tapped comment opens the comment box to answer it; the page sends no pictures, so the box offers none. */
    @Test
    fun theCommentBoxOffersNoPhoto() {
        api.reply("/klian/ugc/livecast/get/info", "{\"ret\":0,\"ent\":{\"enroll\":0,\"info\":{\"id\":77,\"uid\":7,\"title\":\"Evening English\","
                + "\"status\":0,\"start_time\":4102444800}},\"ext\":{\"users\":[{\"uid\":7,\"name\":\"Ms Lee\"}]}}")
        val a = open(77)
        until { texts(laidOut(a)).contains("Great class") }
        val list = a.findViewById<cn.cydevex.ui.widget.queryview.QueryListView>(R.id.m).refreshableView
        // Builds the adapter's view for position 2 and passes it to performItemClick, as a tap on
        // that row would.
        list.performItemClick(list.adapter.getView(2, null, list), 2, 0)
        val input = a.findViewById<TextView>(com.obvalia.talk.baselogic.R.id.n)
        // The box counts as ready once it is shown and its hint is set, and the wait checks both
        // together.
        until { input.isShown && input.hint.toString() != "" }
        assertTrue(input.isShown)
        // This is the test's check that the box offers no photo: R.id.g0 must not be shown.
        assertFalse(a.findViewById<View>(com.obvalia.talk.baselogic.R.id.g0).isShown)
    }

    @Test
    fun anEndedPaidRoomWithARecordingOffersToBuyIt() {
        api.reply("/klian/ugc/livecast/get/info", "{\"ret\":0,\"ent\":{\"enroll\":0,\"info\":{\"id\":72,\"uid\":7,\"title\":\"Grammar\","
                + "\"status\":2,\"playback\":true,\"price\":1250,\"start_time\":4102444800,\"duration\":45}},\"ext\":{\"users\":[{\"uid\":7,\"name\":\"Ms Lee\"}]}}")
        val a = open(72)
        val action = a.findViewById<TextView>(R.id.btn_action)
        // Status 2 with playback true must show the playback label, and the action must then offer
        // to buy the recording.
        until { a.findViewById<TextView>(R.id.tvStatus).text.toString() == a.getString(R.string.livecast_playback) }
        assertEquals(a.getString(R.string.livecast_playback), a.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertEquals(a.getString(R.string.livecast_buy_playback), action.text.toString())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.playback_entry).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.share_gift).visibility)
    }

    @Test
    fun aRefusedRoomShowsItsMessageAndNoneOfTheRoomsMarksOrButtons() {
        // A non-zero ret with a msg must put that msg in a toast, which the wait finds by scanning
        // the toast's view with texts.
        api.reply("/klian/ugc/livecast/get/info", "{\"ret\":1,\"msg\":\"Not available\"}")
        val a = open(76)
        until { org.robolectric.shadows.ShadowToast.getLatestToast()?.view?.let { texts(it) }?.contains("Not available") == true }
        // Each listed mark and button, the follow button included, must be GONE after a refusal;
        // laidOut runs on every pass, so each check sees a laid-out window.
        for (id in listOf(R.id.tvEnrolled, R.id.share_gift, R.id.playback_entry, R.id.btn_action, R.id.livecast_detail_follow)) {
            assertEquals(View.GONE, laidOut(a).findViewById<View>(id).visibility)
        }
    }

    @Test
    fun theOwnerDeletesTheRoomAfterConfirmingAndThePageCloses() {
        // Logging in as uid 7, the room's own uid, makes the user the owner, and the delete item
        // that the menu then offers is found below.
        AccountImpl.getImpl().updateLoginState(false, 7, "", "token")
        api.reply("/klian/ugc/livecast/get/info", "{\"ret\":0,\"ent\":{\"info\":{\"id\":73,\"uid\":7,\"title\":\"Mine\",\"status\":0,\"start_time\":4102444800}}}")
        api.reply("/klian/ugc/livecast/del", "{\"ret\":0}")
        val a = open(73) as DirectBroadcastingDetailActivity
        until { texts(laidOut(a)).contains("Mine") }
        a.onNavBarRightViewClick()
        val sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        val items = sheet.window!!.decorView
        // Depth-first search for the first TextView whose text matches exactly, or null; the !!
        // below fails the test if the delete item is missing.
        fun find(v: View, t: String): View? = if (v is TextView && v.text.toString() == t) v
            else if (v is ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), t) } else null
        find(items, a.getString(R.string.livecast_delete))!!.performClick()
        // The delete item opens a second dialog, now the latest; its confirm button sends the
        // delete, after which the page must finish.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(com.obvalia.utils.R.id.sd_alert_confirm).performClick()
        until { a.isFinishing }
        assertEquals(73L, sent("/klian/ugc/livecast/del")!!.getLong("lid"))
        assertTrue(a.isFinishing)
    }
    @Test
    fun aPaidRoomsEnrolDialogAsksForItsPriceInYuan() {
        api.reply("/klian/ugc/livecast/get/info", "{\"ret\":0,\"ent\":{\"enroll\":0,\"info\":{\"id\":74,\"uid\":7,\"title\":\"Paid\","
                + "\"status\":0,\"price\":1250,\"start_time\":4102444800}}}")
        api.reply("/klian/trade/wallet/coupon/trade/list", "{\"ret\":0,\"ent\":{\"items\":[],\"more\":false}}")
        val a = open(74)
        // The price 1250 shows as 1250 / 100 = ¥12.50.
        until { texts(laidOut(a)).contains("¥12.50") }
        a.findViewById<TextView>(R.id.btn_action).performClick()
        until { sent("/klian/trade/wallet/coupon/trade/list") != null }
        // The coupon list is asked for with the price in the smallest unit, 1250, not in yuan.
        assertEquals(1250, sent("/klian/trade/wallet/coupon/trade/list")!!.getInt("price"))
        // With no balance the whole ¥12.50 is to be paid; cancel shows its word.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // R.string.D is formatted with 12.5, the same 1250 / 100 as a number.
        assertEquals(a.getString(com.obvalia.pay.R.string.D, 12.5), dialog.findViewById<TextView>(com.obvalia.pay.R.id.S).text.toString())
        assertEquals("Cancel", dialog.findViewById<TextView>(com.obvalia.pay.R.id.d).text.toString())
    }
}
