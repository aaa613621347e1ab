/*
 * Checks the playback screen of a finished live cast under Robolectric. setUp logs in user 9,
 * leaves any room already entered, and scripts the server's replies: info, recording, chat
 * history, whiteboard and question, all timed from a start of 1000 s. ShadowMediaPlayer gives the
 * video a two-minute length. openPlayback reaches the screen through the detail page's button, and
 * the tests poll with until and read visible texts with texts as the recording plays, pauses and
 * seeks. The last two tests override a reply with a refusal, to check that board history is asked
 * for only once and that a refused recording closes the page.
 */
package com.obvalia.livebroadcast

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.whiteboard.WhiteBoardImageView
import com.obvalia.live.common.model.RoomInfo
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.utils.datastore.IDataStoreOwner
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn
import java.time.Duration

/** The playback of a finished live cast, opened from the detail page's watch-playback button, with the API stand-in as the server. */
@RunWith(RobolectricTestRunner::class)
class LivePlaybackTest {
    /**
     * Replies set in setUp can be overridden in a test before the screen is opened, since a later
     * reply for the same path is what the refusal tests rely on.
     */
    private lateinit var api: ApiStandIn
    /**
     * The recording's URL, used both in the playback reply and as the media source registered with
     * ShadowMediaPlayer.
     */
    private val video = "https://media.example/81.mp4"

    @Before
    fun setUp() {
        IDataStoreOwner.setApplication(RuntimeEnvironment.getApplication())
        api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        // User 9, not the host 7, so the end panel offers to follow the host.
        AccountImpl.getImpl().updateLoginState(false, 9, "", "token")
        // A live room an earlier test left entered would keep the playback closed.
        val rooms = com.obvalia.live.common.roombase.model.DirectBroadcastingManagerNew.getInstance()
        // The manager's private room field is read by reflection; when it is null there is nothing
        // to leave.
        val entered = rooms.javaClass.getDeclaredField("room").apply { isAccessible = true }.get(rooms)
        (entered as com.obvalia.live.common.roombase.model.DirectBroadcastingRoom?)?.let { rooms.leaveRoom(it) }
        api.reply("/klian/ugc/generalcomment/comment/list", "{\"ret\":0,\"ent\":{\"items\":[],\"more\":false},\"ext\":{\"users\":[]}}")
        // Room 81 by host 7, with playback available. The detail page uses this reply to offer its
        // watch-playback button.
        api.reply("/klian/ugc/livecast/get/info", "{\"ret\":0,\"ent\":{\"enroll\":1,\"info\":{\"id\":81,\"uid\":7,\"title\":\"Evening English\","
                + "\"status\":2,\"playback\":true,\"start_time\":1000,\"duration\":2,\"assistants\":[8]}},\"ext\":{\"users\":[{\"uid\":7,\"name\":\"Ms Lee\"}]}}")
        // The recording began at 1000 s; the chat, the board and the question are timed from there.
        api.reply("/klian/ugc/livecast/playback", "{\"ret\":0,\"ent\":{\"lessionid\":0,\"url\":\"$video\",\"duration\":120,\"start_time\":1000}}")
        // Messages at 1001 s and 1100 s fall 1 s and 100 s into the recording, so only the first
        // is reached in the first seconds of play.
        api.reply("/klian/im/livecast/history/msgs", "{\"ret\":0,\"ent\":{\"more\":false,\"items\":["
                + "{\"ctype\":21,\"mtype\":1,\"msgid\":1,\"ct\":1001,\"content\":\"Welcome all\",\"uid\":7,\"peer_id\":7},"
                + "{\"ctype\":21,\"mtype\":1,\"msgid\":2,\"ct\":1100,\"content\":\"See you next time\",\"uid\":7,\"peer_id\":7}]},"
                + "\"ext\":{\"users\":[{\"uid\":7,\"name\":\"Ms Lee\"}]}}")
        // One stroke by the host with two points, which becomes one board entry of length 2.
        val stroke = JSONObject().put("uid", 7).put("cate", 1)
                .put("path", JSONArray().put(JSONObject().put("x", 0.1).put("y", 0.2)).put(JSONObject().put("x", 0.3).put("y", 0.4)))
        val page = JSONObject().put("imageurl", "https://img.example/page1.png").put("paths", JSONArray().put(stroke.toString()))
        api.reply("/klian/ugc/livecast/whiteboard/list", JSONObject().put("ret", 0).put("ent", JSONObject().put("more", false)
                .put("items", JSONArray().put(JSONObject().put("ctime", 1001).put("drawstate", page.toString())))).toString())
        // A question from user 8, asked 2 s into the recording.
        api.reply("/klian/ugc/livecast/question/list/answer", "{\"ret\":0,\"ent\":{\"more\":false,\"count\":1,\"items\":["
                + "{\"id\":5,\"lid\":81,\"uid\":8,\"ques\":\"How do I say this?\",\"stime\":1002,\"etime\":1030}]},"
                + "\"ext\":{\"users\":[{\"uid\":8,\"name\":\"Tom\"}]}}")
        // Registers 120 000 ms as the video's length with no preparation delay, so the total reads
        // 2:00 (120 s).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(video)),
                ShadowMediaPlayer.MediaInfo(120_000, 0))
    }

    /**
     * Up to 200 rounds of 250 ms of looper time, 50 s in all, so the video clock can move between
     * checks. On timeout it returns quietly and leaves the failure to the next assertion.
     */
    private fun until(done: () -> Boolean) {
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(250))
            if (done()) return
            Thread.sleep(5)
        }
    }

    private fun texts(a: Activity): List<String> {
        val root = a.window.decorView
        // A fixed 1080 × 1920 layout sizes the views, so list views create the rows whose texts
        // are collected. It also gives the video container a width to compare against 1080 / 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        fun walk(v: View): List<String> = when {
            // A hidden view's whole subtree is skipped, so hidden chat rows or panels contribute
            // no text.
            v.visibility != View.VISIBLE -> emptyList()
            v is TextView -> listOf(v.text.toString())
            v is ViewGroup -> (0 until v.childCount).flatMap { walk(v.getChildAt(it)) }
            else -> emptyList()
        }
        return walk(root)
    }

    /**
     * The last request to path, as JSON, or null when none was sent.
     */
    private fun sent(path: String) = api.requests().lastOrNull { it.path == path }?.let { JSONObject(it.body) }

    /** The detail page of the finished room, its watch-playback button pressed: the screen that route opens, and the intent. */
    private fun openPlayback(): Pair<DirectBroadcastingPlaybackActivity, Intent> {
        val postcard = ARouter.getInstance().build("/livecast/directbroadcasting/detail")
        LogisticsCenter.completion(postcard)
        // Room 81 matches the id in the info reply.
        val detail = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), postcard.destination).putExtra("room_id", 81L))
        val action = detail.findViewById<TextView>(R.id.btn_action)
        // The label is awaited before the click, so the tap hits the playback action.
        until { action.text.toString() == detail.getString(R.string.livecast_watch_playback) }
        action.performClick()
        val intent = AppUnderTest.nextStartedActivity()!!
        // The intent is returned as well, so tests can check the extras the detail page passed.
        return AppUnderTest.launch(intent) as DirectBroadcastingPlaybackActivity to intent
    }

    @Test
    fun aFinishedRoomPlaysItsRecordingWithItsChatBoardAndQuestion() {
        val (a, intent) = openPlayback()
        assertEquals(81L, (intent.getSerializableExtra("RoomInfo") as RoomInfo).roomId)
        // 0 matches the lessionid the screen then sends with its playback request.
        assertEquals(0L, intent.getLongExtra("lesson_id", -1))
        val board = a.findViewById<WhiteBoardImageView>(R.id.imvWhiteBoard)
        // Waits for all three sources: the first chat message, a board page and the question.
        until { texts(a).contains("Welcome all") && board.drawInfos.isNotEmpty() && texts(a).any { it.contains("How do I say this?") } }

        assertEquals(81L, sent("/klian/ugc/livecast/playback")!!.getLong("lid"))
        assertEquals(0L, sent("/klian/ugc/livecast/playback")!!.getLong("lessionid"))
        assertEquals(81L, sent("/klian/im/livecast/history/msgs")!!.getLong("dialogid"))
        assertEquals(81L, sent("/klian/ugc/livecast/whiteboard/list")!!.getLong("lid"))
        assertEquals(81L, sent("/klian/ugc/livecast/question/list/answer")!!.getLong("lid"))
        val shown = texts(a)
        assertTrue(shown.contains("Evening English"))
        assertTrue(shown.contains("Welcome all"))
        // A message the recording hasn't reached yet isn't shown.
        assertFalse(shown.contains("See you next time"))
        assertTrue(shown.any { it.contains("How do I say this?") })
        // The board's page holds the teacher's stroke, and the video moved to the small window over it.
        assertEquals(1, board.drawInfos.size)
        // The stroke's two points give a path length of 2.
        assertEquals(2, board.drawInfos[0].length)
        // A width under half of 1080 px shows the video was moved into the small window.
        assertTrue(a.findViewById<View>(R.id.videoContainer).layoutParams.width < 1080 / 2)
        assertEquals("2:00", a.findViewById<TextView>(R.id.tvDurationTotal).text.toString())
    }

    @Test
    fun theControlsPauseSeekHideTheChatAndOfferToFollowAtTheEnd() {
        val (a, _) = openPlayback()
        val current = a.findViewById<TextView>(R.id.tvDurationCurrent)
        // Three seconds in, so play is known to be running before the pause is tried.
        until { current.text.toString() == "0:03" }

        // Pause holds the position; play goes on from it.
        a.findViewById<View>(R.id.imvPlayOrPause).performClick()
        val held = current.text.toString()
        AppUnderTest.idleFor(Duration.ofSeconds(3))
        assertEquals(held, current.text.toString())
        a.findViewById<View>(R.id.imvPlayOrPause).performClick()
        until { current.text.toString() != held }
        // In m:ss form with a single minute digit, string order matches time order, for example
        // "0:09" < "0:10".
        assertTrue(current.text.toString() > held)

        // A drag to 1:41 brings the chat there: the later message shows.
        val bar = a.findViewById<SeekBar>(R.id.seekBar)
        // The activity is the bar's listener, so a drag is replayed by calling its three callbacks
        // in touch order.
        a.onStartTrackingTouch(bar)
        // 101 s is 1:41, past the message at 1100 s, which is 100 s after the start at 1000 s.
        bar.progress = 101
        a.onProgressChanged(bar, 101, true)
        a.onStopTrackingTouch(bar)
        until { texts(a).contains("See you next time") }
        assertTrue(current.text.toString() >= "1:41")

        // The "more" sheet hides the chat.
        a.findViewById<View>(R.id.imvMore).performClick()
        // Finds the item with text t in the latest dialog, failing through !! when it is absent.
        fun item(t: String) = ShadowDialog.getLatestDialog().window!!.decorView.let { root ->
            fun find(v: View): View? = if (v is TextView && v.text.toString() == t) v
                else if (v is ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) } else null
            find(root)!!
        }
        item(a.getString(R.string.direct_broadcasting_hide_comment)).performClick()
        assertEquals(View.GONE, a.findViewById<View>(R.id.lvMessage).visibility)

        // At the end the page says so and offers to follow the host, who isn't followed yet.
        val status = a.findViewById<TextView>(R.id.tvStatus)
        // Waits for the recording to run out and the end panel to show.
        until { a.findViewById<View>(R.id.vgStatus).visibility == View.VISIBLE }
        assertEquals(a.getString(R.string.playback_end), status.text.toString())
        val follow = a.findViewById<TextView>(R.id.tvFollow)
        assertEquals(View.VISIBLE, follow.visibility)
        assertEquals(a.getString(R.string.follow_host), follow.text.toString())
        api.reply("/klian/ugc/live/follow", "{\"ret\":0}")
        follow.performClick()
        until { follow.text.toString() == a.getString(R.string.already_followed) }
        // The follow request names the host, 7, not the viewer, 9.
        assertEquals(7L, sent("/klian/ugc/live/follow")!!.getLong("followed"))
        // Once followed, the button is disabled.
        assertFalse(follow.isEnabled)

        // "View details" opens the room's detail page without its action panel.
        a.findViewById<View>(R.id.imvMore).performClick()
        item(a.getString(R.string.direct_broadcasting_view_detail)).performClick()
        val detail = AppUnderTest.nextStartedActivity()!!
        // hidePanel asks the detail page to open without its action panel.
        assertTrue(detail.getBooleanExtra("hidePanel", false))
        assertEquals(81L, (detail.getSerializableExtra("broadcasting_info") as RoomInfo).roomId)
    }

    @Test
    fun aBoardHistoryTheServerRefusesIsNotAskedForAgainAndAgain() {
        api.reply("/klian/ugc/livecast/whiteboard/list", "{\"ret\":1,\"msg\":\"Busy\"}")
        val (a, _) = openPlayback()
        // The chat arriving shows the page is running. Two more seconds leave time for any repeat,
        // and exactly one board request must have been made.
        until { texts(a).contains("Welcome all") }
        AppUnderTest.idleFor(Duration.ofSeconds(2))
        assertEquals(1, api.requests().count { it.path == "/klian/ugc/livecast/whiteboard/list" })
    }

    @Test
    fun aRecordingTheServerRefusesClosesThePageWithItsMessage() {
        api.reply("/klian/ugc/livecast/playback", "{\"ret\":1,\"msg\":\"No recording\"}")
        val (a, _) = openPlayback()
        // A refused recording finishes the page, and the server's msg is shown as the toast.
        until { a.isFinishing }
        assertTrue(a.isFinishing)
        assertEquals("No recording", ShadowToast.getTextOfLatestToast())
    }
}
