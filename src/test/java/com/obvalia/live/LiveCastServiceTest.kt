/*
 * Checks two live-cast flows against the app's server. First, the /search/livecast activity sends
 * its filter extra as the search key and shows the title of the room found. Second,
 * DirectBroadcastingViewModel.buyPlayback turns three purchase replies into the three
 * OnPlaybackBuyListener callbacks. Before each test, setUp opens a fresh server, routes
 * DispatchCenter to it and sets a login state with a token. until polls with frames and short
 * sleeps, and texts collects visible text from a view tree.
 */
package com.obvalia.live

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.live.common.detail.interfaces.OnPlaybackBuyListener
import com.obvalia.live.common.detail.viewmodel.DirectBroadcastingViewModel
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.utils.datastore.IDataStoreOwner
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn
import java.time.Duration

/** The live-cast service's room lists as the live-cast search uses them, and the recording purchase's outcomes. */
@RunWith(RobolectricTestRunner::class)
class LiveCastServiceTest {
    private lateinit var api: ApiStandIn

    @Before
    fun setUp() {
        IDataStoreOwner.setApplication(RuntimeEnvironment.getApplication())
        api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(false, 9, "", "token")
    }

    /**
     * Runs up to 200 rounds, each advancing the app by 50 ms and then sleeping 10 ms, and returns
     * without failing when the rounds run out.
     */
    private fun until(done: () -> Boolean) {
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
    }

    /**
     * Walks the view tree depth-first and counts only visible TextViews, so text in hidden views
     * does not satisfy a check.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.visibility == View.VISIBLE) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the body of the last request to path parsed as JSON, or null if the path was never
     * called.
     */
    private fun sent(path: String) = api.requests().lastOrNull { it.path == path }?.let { JSONObject(it.body) }

    @Test
    fun searchingLiveCastsSendsTheTextAndListsTheRoomsFound() {
        api.reply("/klian/ugc/livecast/search", "{\"ret\":0,\"ent\":{\"items\":[{\"id\":51,\"title\":\"Happy English\",\"status\":2,\"playback\":true}],\"more\":false}}")
        val postcard = ARouter.getInstance().build("/search/livecast")
        LogisticsCenter.completion(postcard)
        // The filter extra is the text the search is expected to send.
        val a = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), postcard.destination).putExtra("filter", "eng"))
        until { texts(a.window.decorView).contains("Happy English") }
        // The filter text goes out unchanged under key.
        assertEquals("eng", sent("/klian/ugc/livecast/search")!!.getString("key"))
        assertTrue(texts(a.window.decorView).contains("Happy English"))
    }

    @Test
    fun buyingARecordingReportsBoughtTooLittleBalanceOrFailure() {
        val heard = ArrayList<String>()
        val listener = object : OnPlaybackBuyListener {
            override fun onPlaybackBought(liveId: Long) { heard.add("bought $liveId") }
            override fun onBalanceNotEnough(liveId: Long, msg: String) { heard.add("balance $msg") }
            override fun onPlaybackBuyFailed(liveId: Long, msg: String) { heard.add("failed $msg") }
        }
        val model = DirectBroadcastingViewModel()
        // One purchase per reply. Ret 0 is reported as bought with the live id, ret 4 as too
        // little balance and ret 5 as a failure, and the last two carry the reply's msg.
        for (reply in listOf("{\"ret\":0}", "{\"ret\":4,\"msg\":\"low\"}", "{\"ret\":5,\"msg\":\"no\"}")) {
            api.reply("/klian/ugc/livecast/pay/playback", reply)
            // Noting the count first lets the wait end on this purchase's callback rather than an
            // earlier one.
            val count = heard.size
            // The id 61 is the one the listener gets back, and the empty JSONArray is the coupon
            // list.
            model.buyPlayback(61, 3, JSONArray(), listener)
            until { heard.size > count }
        }
        // The callbacks arrive in the same order as the replies.
        assertEquals(listOf("bought 61", "balance low", "failed no"), heard)
        // An empty coupon list goes out as [0].
        assertEquals("[0]", sent("/klian/ugc/livecast/pay/playback")!!.getJSONArray("coupons").toString())
    }
}
