/*
 * Opens the anchor's live room the way a tap on the teacher's live list opens it, as owner uid 7,
 * and checks starting, whiteboard sharing, leaving, a failed push and a room with no push address.
 * openFromTeachersList queues both the list and the info reply before launching, taps the list
 * item and asserts that the started activity is DirectBroadcastingActivity before launching it.
 * Tests wait with until, in 50 ms steps up to 200 times on the main looper, and assertions made
 * right after a click rely on that click acting without a wait. leaveTheRoom runs after each test,
 * so a room entered by one test does not carry into the next.
 */
package com.obvalia.livebroadcast

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.cydevex.ui.widget.queryview.QueryGridView2
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.livebroadcast.core.stream.BroadcastView
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.utils.datastore.IDataStoreOwner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn

/** The anchor's live room (DirectBroadcastingActivity on DirectBroadcastingBaseActivity), opened from the teacher's live list the way its item opens it, with the API stand-in as the server. */
@RunWith(RobolectricTestRunner::class)
class AnchorRoomTest {
    private lateinit var api: ApiStandIn

    @Before
    fun setUp() {
        IDataStoreOwner.setApplication(RuntimeEnvironment.getApplication())
        api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        // Uid 7 matches every room's uid and owner, so the list item opens the host screen.
        AccountImpl.getImpl().updateLoginState(false, 7, "", "token")
    }

    @After
    fun leaveTheRoom() {
        // The room stays entered when a test ends with it open; later screens would find the user still in it.
        val rooms = com.obvalia.live.common.roombase.model.DirectBroadcastingManagerNew.getInstance()
        // Reads the manager's private field named room by reflection, so a rename makes
        // getDeclaredField throw; a null value means no room was entered, and leaveRoom is then
        // skipped.
        val entered = rooms.javaClass.getDeclaredField("room").apply { isAccessible = true }.get(rooms)
        (entered as com.obvalia.live.common.roombase.model.DirectBroadcastingRoom?)?.let { rooms.leaveRoom(it) }
    }

    private fun until(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun sent(path: String) = api.requests().lastOrNull { it.path == path }?.let { JSONObject(it.body) }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, or null when none
     * does.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** The teacher's live list shows the host's live room; tapping it opens the room's host screen. */
    private fun openFromTeachersList(room: String, info: String): Activity {
        api.reply("/klian/ugc/livecast/get/list", "{\"ret\":0,\"ent\":{\"items\":[$room],\"more\":false}}")
        api.reply("/klian/ugc/livecast/get/info", info)
        val postcard = ARouter.getInstance().build("/livecast/directbroadcasting/teacher")
        LogisticsCenter.completion(postcard)
        val list = AppUnderTest.launch(android.content.Intent(RuntimeEnvironment.getApplication(), postcard.destination).putExtra("uid", 7L))
        val grid = list.findViewById<QueryGridView2>(R.id.c)
        // The item view R.id.k0 exists only once the list reply has been bound, so the wait must
        // come before the click.
        until { list.findViewById<View>(R.id.k0) != null }
        list.findViewById<View>(R.id.k0).performClick()
        val started = AppUnderTest.nextStartedActivity()!!
        assertEquals(DirectBroadcastingActivity::class.java.name, started.component!!.className)
        return AppUnderTest.launch(started)
    }

    @Test
    fun theHostStartsTheLiveSharesAlbumPicturesAndReportsTheEndOnLeaving() {
        // Started 1790 s ago for an hour: 30 whole minutes are left.
        val start = System.currentTimeMillis() / 1000 - 1790
        // start is in seconds: 3600 - 1790 = 1810 seconds remain, and 1810 / 60 gives 30 whole
        // minutes.
        val room = "{\"id\":51,\"uid\":7,\"title\":\"Grammar\",\"status\":1,\"start_time\":$start,\"duration\":3600,\"owner\":{\"uid\":7,\"name\":\"Ms Lee\"}}"
        // The info reply, not the list item, supplies the push address, the online count 12 and
        // the two photos that the whiteboard steps use.
        val a = openFromTeachersList(room, "{\"ret\":0,\"ent\":{\"info\":{\"id\":51,\"uid\":7,\"status\":0,\"start_time\":$start,\"duration\":3600,"
                + "\"photos\":[{\"url\":\"http://pic/1.png\"},{\"url\":\"http://pic/2.png\"}]},\"channel\":{\"pushurl\":\"rtmp://push/51\"},\"online\":12}}")
        val startButton = a.findViewById<TextView>(R.id.tvStart)
        until { startButton.visibility == View.VISIBLE }
        assertEquals(51L, sent("/klian/ugc/livecast/get/info")!!.getLong("lid"))
        assertEquals("12", a.findViewById<TextView>(R.id.G0).text.toString())
        assertEquals(a.getString(R.string.direct_broadcasting_live_time_left, 30L), a.findViewById<TextView>(R.id.b1).text.toString())

        // Start: the stream is pushed and the start button goes.
        startButton.performClick()
        // Checked straight after the click with no wait, so starting must hide the button and
        // R.id.tvStatus at once.
        assertEquals(View.GONE, startButton.visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.tvStatus).visibility)

        // The picture button shares the album's current picture on the whiteboard; "next" steps to the next one.
        api.reply("/klian/ugc/livecast/whiteboard/set", "{\"ret\":0}")
        api.reply("/klian/ugc/livecast/courseware/setidx", "{\"ret\":0}")
        a.findViewById<View>(R.id.btnPicture).performClick()
        until { a.findViewById<View>(R.id.imvWhiteBoardDrawPrompt).visibility == View.VISIBLE }
        // The first share sends the first photo's url with index 0, and the counter reads "1 / 2"
        // for photo 1 of 2.
        assertEquals("http://pic/1.png", sent("/klian/ugc/livecast/whiteboard/set")!!.getString("url"))
        assertEquals(0, sent("/klian/ugc/livecast/courseware/setidx")!!.getInt("idx"))
        val count = a.findViewById<TextView>(R.id.livecast_white_board_count)
        assertEquals("1 / 2", count.text.toString())
        a.findViewById<View>(R.id.livecast_white_board_next).performClick()
        // The step to the next photo is waited on by its url; it must then have sent index 1 and
        // moved the counter to "2 / 2".
        until { sent("/klian/ugc/livecast/whiteboard/set")!!.getString("url") == "http://pic/2.png" }
        assertEquals(1, sent("/klian/ugc/livecast/courseware/setidx")!!.getInt("idx"))
        assertEquals("2 / 2", count.text.toString())

        // Leaving while the stream runs asks first; confirming reports the live's end and goes back (the test's
        // room is its task's root, which back sends to the background rather than finishing).
        a.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        // Back while live must open a dialog that holds the end-live prompt; its "End" button must
        // record a StopLive event under tab_live_cast_anchor.
        assertTrue(find(dialog.window!!.decorView, a.getString(R.string.direct_broadcasting_end_live_prompt)) != null)
        find(dialog.window!!.decorView, "End")!!.performClick()
        assertEquals("StopLive", com.obvalia.data.UMAnalyticsHelper.events.last { it.id == "tab_live_cast_anchor" }.label)
    }

    @Test
    fun aPushThatFailsOnTheNetworkSaysSoAndTheRoomCloses() {
        val room = "{\"id\":52,\"uid\":7,\"title\":\"Songs\",\"status\":1,\"owner\":{\"uid\":7,\"name\":\"Ms Lee\"}}"
        val a = openFromTeachersList(room, "{\"ret\":0,\"ent\":{\"info\":{\"id\":52,\"uid\":7,\"status\":1},\"channel\":{\"pushurl\":\"rtmp://push/52\"}}}")
        val startButton = a.findViewById<TextView>(R.id.tvStart)
        until { startButton.visibility == View.VISIBLE }
        // A room already live offers to continue.
        assertEquals(a.getString(R.string.direct_broadcasting_restart_btn), startButton.text.toString())

        // Set before the click so that the push the click starts fails; the status must then show
        // the network-error text and stay VISIBLE.
        BroadcastView.failNextPush(3)
        startButton.performClick()
        val status = a.findViewById<TextView>(R.id.tvStatus)
        assertEquals(a.getString(R.string.direct_broadcasting_network_error_restart), status.text.toString())
        assertEquals(View.VISIBLE, status.visibility)
        val dialog = ShadowDialog.getLatestDialog()
        // Pressing the dialog's OK must finish the room.
        find(dialog.window!!.decorView, a.getString(android.R.string.ok))!!.performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun withoutAPushAddressTheLiveCannotStart() {
        val room = "{\"id\":53,\"uid\":7,\"title\":\"Talk\",\"status\":1,\"owner\":{\"uid\":7,\"name\":\"Ms Lee\"}}"
        // The info reply has no channel, so there is no push address; its online count 3 is what
        // the wait looks for.
        val a = openFromTeachersList(room, "{\"ret\":0,\"ent\":{\"info\":{\"id\":53,\"uid\":7,\"status\":0},\"online\":3}}")
        until { a.findViewById<TextView>(R.id.G0).text.toString() == "3" }
        val startButton = a.findViewById<TextView>(R.id.tvStart)
        // Three more simulated seconds must still leave the start button INVISIBLE.
        AppUnderTest.idleFor(java.time.Duration.ofSeconds(3))
        assertEquals(View.INVISIBLE, startButton.visibility)
        // A click on the hidden button still reaches its listener; it must toast the start-failure
        // text and leave the button INVISIBLE.
        startButton.performClick()
        assertEquals(a.getString(R.string.direct_broadcasting_start_fail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, startButton.visibility)
    }
}
