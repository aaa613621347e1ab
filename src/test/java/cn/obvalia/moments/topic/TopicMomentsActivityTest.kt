/*
 * Checks that following the topic route with a label id and label text opens TopicMomentsActivity,
 * which asks for that label's moments and shows the label text in its bar. A scripted reply for
 * the moments path is registered before any screen starts. ARouter's navigation starts an
 * activity, and the test takes that intent and builds it with Robolectric. The test then pumps the
 * main looper until the list fills, and checks the row count, the request body and the navigation
 * bar.
 */
package cn.obvalia.moments.topic

import android.app.Activity
import android.widget.TextView
import cn.cydevex.ui.widget.queryview.QueryListView
import cn.obvalia.moments.R
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

/** The topic screen hosts TopicMomentsFragment, a BaseMomentListFragment. */
@RunWith(RobolectricTestRunner::class)
class TopicMomentsActivityTest {

    @Test
    fun aTopicOpensItsOwnMomentsUnderItsName() {
        val app = RuntimeEnvironment.getApplication()
        val api = ApiStandIn()
        // Gives DispatchCenter the ApiStandIn host as its only host before any screen is built;
        // the reply below is matched by path.
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        api.reply("/klian/kidapi/ugc/live/getfans", """{"ret":0,
            "ent":{"items":[{"lid":1,"uid":7,"type":3,"text":"My cat","label":5}],"more":false},
            "ext":{"users":[{"uid":7,"name":"Amy"}]}}""")

        // A moment's topic tag opens the list by route with the topic's id and name.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/moments/topicList")
            .withString("labelId", "5").withString("labelText", "Pets").navigation(from)
        val intent = start.StartCommand.AppUnderTest.nextStartedActivity()
        val screen = Robolectric.buildActivity(TopicMomentsActivity::class.java, intent).setup().get()

        val list = screen.findViewById<QueryListView>(R.id.podcast_list_view).refreshableView
        // Polls up to 200 rounds of idling and sleeping 20 ms, about 4 s at most, because the
        // reply comes off the main thread; it stops as soon as the adapter holds more than the
        // single pull-down row.
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (list.adapter != null && list.adapter.count > 1) break
            Thread.sleep(20)
        }
        // The pull-down row and the topic's one moment.
        assertEquals(2, list.adapter.count)
        val request = api.requests().first { it.path == "/klian/kidapi/ugc/live/getfans" }
        // The label id goes into the route as the string "5" but is expected in the request body
        // as the number 5.
        assertEquals(5L, JSONObject(request.body).getLong("label"))
        val nav = screen.findViewById<com.obvalia.talk.baseui.widgets.NavigationBarNew>(R.id.nav_bar)
        assertEquals(true, nav.isShown)
        assertEquals(true, texts(nav).contains("Pets"))
        val share = nav.rightView as android.widget.ImageView
        assertEquals(true, share.isShown && share.drawable != null)
        api.close()
    }

    /**
     * Gathers the text of every TextView under a view, depth first, so the title is found whatever
     * the bar's inner layout.
     */
    private fun texts(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
