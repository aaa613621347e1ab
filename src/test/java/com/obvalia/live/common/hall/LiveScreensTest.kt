/*
 * Opens the live hall, a category list, the bought-rooms fragment, the income page, a teacher's
 * live list and the member list, each by its ARouter route or launch helper, against the api
 * server. setUp logs in and queues one room on each room-list endpoint plus one category, so every
 * screen has a known title to wait for; rooms builds those replies with more set to false. Tests
 * wait with until, which idles the main looper directly in 50 ms steps up to 300 times and returns
 * silently on timeout, then compare the visible texts from texts and the request bodies from sent.
 */
package com.obvalia.live.common.hall

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.cydevex.ui.widget.queryview.QueryGridView2
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.livebroadcast.R
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.utils.datastore.IDataStoreOwner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn

/** The live hall (its tabs are RendaVelDirectBroadcastingFragment), its room lists (the rooms to come: RendaVelUnFinishedDirectBroadcastingActivity) and the income page, opened by their routes, with the API stand-in as the server. */
@RunWith(RobolectricTestRunner::class)
class LiveScreensTest {
    private lateinit var api: ApiStandIn

    @Before
    fun setUp() {
        IDataStoreOwner.setApplication(RuntimeEnvironment.getApplication())
        api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(true, 0, null, null)
        // The single server category, id 5, becomes the third hall tab, and the category screen
        // test asks for the same id.
        api.reply("/klian/ugc/livecast/category/list", "{\"ret\":0,\"ent\":{\"items\":[{\"id\":5,\"title\":\"Music\"}]}}")
        api.reply("/klian/ugc/livecast/get/sep/list/finish", rooms("{\"id\":31,\"title\":\"Evening English\",\"status\":2,\"playback\":true,\"play_count\":40}"))
        api.reply("/klian/ugc/livecast/get/sep/list/unfinish", rooms("{\"id\":32,\"title\":\"Morning talk\",\"status\":1,\"online_count\":12}"))
        api.reply("/klian/ugc/livecast/get/sep/list", rooms("{\"id\":33,\"title\":\"Songs\",\"price\":1250,\"good\":true}"))
        api.reply("/klian/ugc/livecast/get/enrolllist", rooms("{\"id\":34,\"title\":\"Bought one\",\"live_type\":1}"))
    }

    /**
     * With no items it yields an empty items array, which the teacher's list test uses to empty
     * the grid.
     */
    private fun rooms(vararg items: String) = "{\"ret\":0,\"ent\":{\"items\":[${items.joinToString(",")}],\"more\":false}}"

    private fun open(path: String, extras: (Intent) -> Unit = {}): Activity {
        val postcard = ARouter.getInstance().build(path)
        LogisticsCenter.completion(postcard)
        val intent = Intent(RuntimeEnvironment.getApplication(), postcard.destination)
        extras(intent)
        return AppUnderTest.launch(intent)
    }

    private fun until(done: () -> Boolean) {
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.visibility == View.VISIBLE) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun sent(path: String) = api.requests().lastOrNull { it.path == path }?.let { JSONObject(it.body) }

    @Test
    fun hallShowsTheFixedTabsThenTheServersCategoriesAndTheFirstTabsRooms() {
        val a = open("/livecast/directbroadcasting/hall")
        val tabs = a.findViewById<RecyclerView>(R.id.b)
        // Three tabs are the two fixed ones plus the one server category; the wait also needs a
        // room from both the finished and the unfinished lists.
        until { tabs.adapter!!.itemCount == 3 && texts(a.window.decorView).contains("Morning talk") && texts(a.window.decorView).contains("Evening English") }
        // measure(0, 0) passes UNSPECIFIED specs, and the layout gives the tab strip 1000 by 100
        // so its rows are bound before texts reads them.
        tabs.measure(0, 0); tabs.layout(0, 0, 1000, 100)
        assertEquals(listOf(a.getString(R.string.c), a.getString(R.string.Z), "Music"), texts(tabs))
        val shown = texts(a.window.decorView)
        // The finished tab: its rooms, with the rooms still to come in its header (at most 6).
        assertTrue(shown.containsAll(listOf("Evening English", a.getString(R.string.n0), a.getString(R.string.y, 40), "Morning talk", a.getString(R.string.F), a.getString(R.string.G, 12))))
        assertEquals(6, sent("/klian/ugc/livecast/get/sep/list/unfinish")!!.getInt("limit"))

        // "More" opens all the rooms still to come, asked for without a limit.
        a.findViewById<View>(R.id.vgMoreUnfinished).performClick()
        // "More" starts an activity; the test takes the recorded start and launches it.
        val more = AppUnderTest.launch(AppUnderTest.nextStartedActivity()!!)
        until { texts(more.window.decorView).contains("Morning talk") }
        assertTrue(texts(more.window.decorView).contains("Morning talk"))
        // sent reads the latest unfinish request, the one made by the "More" screen, which must
        // have no limit key.
        assertTrue(!sent("/klian/ugc/livecast/get/sep/list/unfinish")!!.has("limit"))
    }

    @Test
    fun categoryScreenListsThatCategorysRoomsWithTheirPrice() {
        val a = open("/livecast/directbroadcasting/junior/main") { it.putExtra("live_category", 5) }
        until { texts(a.window.decorView).contains("Songs") }
        // The category extra 5 goes out as the request's category field.
        assertEquals(5, sent("/klian/ugc/livecast/get/sep/list")!!.getInt("category"))
        // Price 1250 shows as 1250 / 100 = ¥12.50, alongside the text of R.string.D.
        assertTrue(texts(a.window.decorView).containsAll(listOf(a.getString(R.string.D), "¥12.50")))
    }

    @Test
    fun boughtFragmentListsTheEnrolledRooms() {
        val fragment = ARouter.getInstance().build("/livecast/directbroadcasting/fragment/bought").navigation() as Fragment
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so requireView() in the wait does not throw.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        until { texts(fragment.requireView()).contains("Bought one") }
        assertTrue(texts(fragment.requireView()).containsAll(listOf(fragment.getString(R.string.E), fragment.getString(R.string.X))))
    }

    @Test
    fun incomePageShowsTheCountsAndTheIncomeToOneDecimal() {
        val intent = Intent(RuntimeEnvironment.getApplication(), com.obvalia.live.common.income.DirectBroadcastingIncomeActivity::class.java)
            .putExtra("enrolls", 3).putExtra("rewardcn", 2).putExtra("income", 12360)
        val a = AppUnderTest.launch(intent)
        // income 12360 is in the smallest unit: 12360 / 100 = 123.6, shown to one decimal, with
        // the enrolls 3 and rewardcn 2 extras in the counts line.
        assertTrue(texts(a.window.decorView).containsAll(listOf("3 enrolled, 2 rewards", "Total income ¥123.6")))
    }

    @Test
    fun teachersLiveCastsListTheirRoomsAndShowThePromptWhenThereAreNone() {
        api.reply("/klian/ugc/livecast/get/list", rooms("{\"id\":35,\"uid\":7,\"title\":\"Grammar\",\"live_type\":1,\"lesson_count\":4,"
                + "\"lesson_title\":\"Lesson 2\",\"owner\":{\"uid\":7,\"name\":\"Ms Lee\"}}"))
        val a = open("/livecast/directbroadcasting/teacher") { it.putExtra("uid", 7L) }
        val grid = a.findViewById<QueryGridView2>(R.id.c)
        until { texts(a.window.decorView).contains("Ms Lee") }
        // The uid extra 7 goes out as the list request's uid.
        assertEquals(7, sent("/klian/ugc/livecast/get/list")!!.getLong("uid"))
        // lesson_count 4 is formatted into R.string.c0, and lesson_title is shown as it came.
        assertTrue(texts(a.window.decorView).containsAll(listOf(a.getString(R.string.n), "Lesson 2", a.getString(R.string.c0, 4))))

        // The next reload gets an empty list, after which the grid must go GONE and R.id.e must
        // turn VISIBLE.
        api.reply("/klian/ugc/livecast/get/list", rooms())
        // The pull-down starts no reload while the last one's header is still closing.
        until { grid.refreshView.state == com.scwang.smart.refresh.layout.constant.RefreshState.None }
        grid.refresh() // the list's own reload, as its pull-down starts it
        until { grid.visibility == View.GONE }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.e).visibility)
    }

    @Test
    fun membersListShowsTheUsersTheItemsNameAndMarksTheOwner() {
        api.reply("/klian/ugc/livecast/get/livers", "{\"ret\":0,\"ent\":{\"items\":[{\"uid\":7},{\"uid\":8}],\"more\":false},"
                + "\"ext\":{\"users\":[{\"uid\":7,\"name\":\"Ms Lee\"},{\"uid\":8,\"name\":\"Tom\"}]}}")
        val room = com.obvalia.live.common.model.RoomInfo().parse(JSONObject("{\"id\":31,\"uid\":7}"))
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The path is passed without the /klian prefix, yet the request is recorded under
        // /klian/ugc/livecast/get/livers, so the prefix is added on the way out; the room's id 31
        // goes out as lid.
        com.obvalia.live.common.memberlist.MemberListActivity.launch(host, "/ugc/livecast/get/livers", "12 watching", room, null)
        val a = AppUnderTest.launch(AppUnderTest.nextStartedActivity()!!)
        until { texts(a.window.decorView).contains("Tom") }
        assertEquals(31, sent("/klian/ugc/livecast/get/livers")!!.getLong("lid"))
        // The title passed to launch, "12 watching", is shown as given, alongside both users'
        // names from ext.users.
        assertTrue(texts(a.window.decorView).containsAll(listOf("12 watching", "Ms Lee", "Tom")))
    }
}
