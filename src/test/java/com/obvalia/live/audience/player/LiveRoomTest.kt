/*
 * Drives the audience live room end to end under Robolectric: each test queues JSON replies on the
 * api server, enters a room through the live-cast service found by its ARouter route, then clicks
 * views and reads back the requests the room sent. setUp must run first, since it points
 * DispatchCenter's only host at the api server and logs a user in. The until helper advances
 * simulated time in 50 ms steps, up to 200 times, and returns silently when time runs out, so a
 * wait that never succeeds shows up as a failure of the assertion after it. sent reads the body of
 * the latest request to a path, or gives null when none went out.
 */
package com.obvalia.live.audience.player

import android.app.Activity
import android.view.View
import android.widget.TextView
import cn.weldalor.im.chat.ChatMessage
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.live.audience.R
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.talk.baseservice.service.LiveCastService
import com.obvalia.utils.datastore.IDataStoreOwner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn
import java.time.Duration

/** The audience's live room (DirectBroadcastingPlayerActivity on DirectBroadcastingBaseActivity), entered the way the live-cast service enters it, with the API stand-in as the server. */
@RunWith(RobolectricTestRunner::class)
class LiveRoomTest {
    private lateinit var api: ApiStandIn

    @Before
    fun setUp() {
        IDataStoreOwner.setApplication(RuntimeEnvironment.getApplication())
        api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        // Uid 9 differs from the uid 7 that hosts every room below, so each room opens as seen by
        // an audience member.
        AccountImpl.getImpl().updateLoginState(false, 9, "", "token")
    }

    private fun enter(room: String): Activity {
        val service = ARouter.getInstance().build("/livecast/service/live").navigation() as LiveCastService
        val host = MemberInfo().parseJson(JSONObject("{\"uid\":7,\"name\":\"Ms Lee\"}"))
        // createLiveCast returns a nullable cast, so the !! fails the test here if the room JSON
        // is not accepted; enterRoom only starts an activity, which the next line takes from the
        // recorded starts and launches.
        service.createLiveCast(JSONObject(room), mapOf(7L to host))!!.enterRoom(RuntimeEnvironment.getApplication())
        return AppUnderTest.launch(AppUnderTest.nextStartedActivity()!!)
    }

    private fun until(done: () -> Boolean) {
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
    }

    /**
     * Takes the last matching request, so after a retry it reads the newer body; a null result
     * means nothing was sent to that path at all, which the short-question check relies on.
     */
    private fun sent(path: String) = api.requests().lastOrNull { it.path == path }?.let { JSONObject(it.body) }

    @Test
    fun aFreeLiveRoomPlaysItsStreamAndShowsTheAudience() {
        api.reply("/klian/ugc/livecast/get/info", "{\"ret\":0,\"ent\":{\"info\":{\"id\":41,\"uid\":7,\"title\":\"Talk\",\"status\":1},"
                + "\"channel\":{\"pullurl\":\"rtmp://stream/41\"},\"online\":12}}")
        val a = enter("{\"id\":41,\"uid\":7,\"title\":\"Talk\",\"status\":1}")
        val cover = a.findViewById<View>(R.id.r)
        until { cover.visibility == View.INVISIBLE }
        assertEquals(41L, sent("/klian/ugc/livecast/get/info")!!.getLong("lid"))
        // The room chat's history names the room (it went out with its type alone).
        until { api.requests().any { it.path == "/klian/im/history/msgs" && JSONObject(it.body).optInt("ctype") == 21 } }
        // Picks the latest history request of ctype 21, the same ctype the group messages below
        // carry, and checks that its dialogid is the room id 41.
        assertEquals(41L, api.requests().last { it.path == "/klian/im/history/msgs" && JSONObject(it.body).optInt("ctype") == 21 }.let { JSONObject(it.body).getLong("dialogid") })
        assertEquals("12", a.findViewById<TextView>(com.obvalia.livebroadcast.R.id.G0).text.toString())
        assertEquals(View.INVISIBLE, cover.visibility)
        // The room's picture buttons each say what they do (they were one grey dot without a word).
        assertEquals(listOf("Back", "More", "Write a message", "Questions", "Reward", "Share"),
            listOf(com.obvalia.livebroadcast.R.id.u, com.obvalia.livebroadcast.R.id.C, com.obvalia.livebroadcast.R.id.A,
                com.obvalia.livebroadcast.R.id.p, R.id.o, R.id.p).map { a.findViewById<View>(it).contentDescription.toString() })

        // Questions, asked from the bottom bar the playing stream leaves shown: one under 5 characters is not sent;
        // a free one goes out with the room's id.
        assertTrue(a.findViewById<View>(R.id.F).isShown)
        a.findViewById<View>(R.id.F).performClick()
        a.findViewById<android.widget.EditText>(R.id.d).setText("hi")
        // "hi" has 2 characters, so this click must send nothing; no reply is queued for the
        // question path yet, which is harmless because the request should never go out.
        a.findViewById<View>(R.id.R).performClick()
        assertEquals(null, sent("/klian/ugc/livecast/question/ask"))
        api.reply("/klian/ugc/livecast/question/ask", "{\"ret\":0}")
        a.findViewById<android.widget.EditText>(R.id.d).setText("How do I say this?")
        a.findViewById<View>(R.id.R).performClick()
        until { sent("/klian/ugc/livecast/question/ask") != null }
        assertEquals("How do I say this?", sent("/klian/ugc/livecast/question/ask")!!.getString("ques"))
        assertEquals(41L, sent("/klian/ugc/livecast/question/ask")!!.getLong("lid"))

        // The room's group messages reach the room through the live-cast service: a stop, then a kick-out.
        val service = ARouter.getInstance().build("/livecast/service/live").navigation() as LiveCastService
        // A message of ctype 21 for chat 41 reaches this open room; mtype 1102 must set R.id.S to
        // the text of R.string.m while the room stays open.
        service.handleChatMessage(ChatMessage.fromJson(JSONObject("{\"ctype\":21,\"chat_id\":41,\"mtype\":1102,\"content\":\"{}\"}"))!!)
        assertEquals(a.getString(R.string.m), a.findViewById<TextView>(R.id.S).text.toString())
        // mtype 1104 on the same chat must finish the activity.
        service.handleChatMessage(ChatMessage.fromJson(JSONObject("{\"ctype\":21,\"chat_id\":41,\"mtype\":1104,\"content\":\"{}\"}"))!!)
        assertTrue(a.isFinishing)
    }

    @Test
    fun aPaidRoomAsksToBuyAndPlaysOnceBought() {
        val room = "{\"id\":42,\"uid\":7,\"title\":\"Paid\",\"status\":1,\"price\":500}"
        api.reply("/klian/ugc/livecast/get/info", "{\"ret\":0,\"ent\":{\"info\":$room,\"channel\":{\"pullurl\":\"rtmp://stream/42\"}}}")
        val a = enter(room)
        val purchase = a.findViewById<View>(R.id.Y)
        until { purchase.visibility == View.VISIBLE }
        // The price 500 is in the smallest unit: 500 / 100 gives "5.00", which is formatted into
        // R.string.F.
        assertEquals(a.getString(R.string.F, "5.00"), a.findViewById<TextView>(R.id.G).text.toString())

        // A non-zero ret with msg "sold out" must leave the view held as purchase VISIBLE once the
        // request is seen and the main looper has run its follow-up.
        api.reply("/klian/ugc/livecast/enroll", "{\"ret\":3,\"msg\":\"sold out\"}")
        a.findViewById<View>(R.id.G).performClick()
        until { sent("/klian/ugc/livecast/enroll") != null }
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, purchase.visibility)

        // With ret 0 the same click must start play: the wait is for R.id.r to turn INVISIBLE, and
        // then purchase must be GONE.
        api.reply("/klian/ugc/livecast/enroll", "{\"ret\":0}")
        a.findViewById<View>(R.id.G).performClick()
        until { a.findViewById<View>(R.id.r).visibility == View.INVISIBLE }
        assertEquals(42L, sent("/klian/ugc/livecast/enroll")!!.getLong("lid"))
        assertEquals(View.GONE, purchase.visibility)
    }

    @Test
    fun theRoomOpenedWithoutItsRoomClosesWithoutACrash() {
        // Built with no intent extras, so there is no room to show; create() alone must already
        // leave the activity finishing, and destroy() checks that teardown does not throw.
        val room = org.robolectric.Robolectric.buildActivity(DirectBroadcastingPlayerActivity::class.java).create()
        assertTrue(room.get().isFinishing)
        room.destroy()
    }

    @Test
    fun aRewardSendsTheAmountPickedFromTheConfiguredList() {
        api.reply("/klian/appconfig/dynamic/get", "{\"ret\":0,\"ent\":{\"config\":{\"reward_list\":[500]}}}")
        // update() fetches the dynamic config from the api server asynchronously, hence the wait
        // until the reward list is filled.
        com.obvalia.baselogic.serverconfig.OnlineConfig.getInstance().update()
        until { com.obvalia.baselogic.serverconfig.OnlineConfig.getInstance().getRewardList().isNotEmpty() }
        api.reply("/klian/ugc/livecast/get/info", "{\"ret\":0,\"ent\":{\"info\":{\"id\":43,\"uid\":7,\"status\":1}}}")
        api.reply("/klian/ugc/livecast/reward", "{\"ret\":0}")
        val a = enter("{\"id\":43,\"uid\":7,\"title\":\"Talk\",\"status\":1}")
        a.findViewById<View>(R.id.o).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // The single configured amount 500 shows as 500 / 100 = "5.00" after the fullwidth sign ￥,
        // not the ¥ that the detail and hall screens use.
        assertEquals("￥5.00", dialog.findViewById<TextView>(R.id.E).text.toString())
        dialog.findViewById<View>(R.id.Q).performClick()
        until { sent("/klian/ugc/livecast/reward") != null }
        assertEquals(500, sent("/klian/ugc/livecast/reward")!!.getInt("amount"))
        assertEquals(43L, sent("/klian/ugc/livecast/reward")!!.getLong("lid"))
        // The config outlives the test: leave it empty again.
        api.reply("/klian/appconfig/dynamic/get", "{\"ret\":0,\"ent\":{\"config\":{}}}")
        // The reset also goes through the server and is waited on, so the next test starts with an
        // empty reward list.
        com.obvalia.baselogic.serverconfig.OnlineConfig.getInstance().update()
        until { com.obvalia.baselogic.serverconfig.OnlineConfig.getInstance().getRewardList().isEmpty() }
    }
}
