/*
 * Opens the recommended-moments list by its ARouter route against an ApiStandIn server and checks
 * what its adapter renders. The fragment is committed synchronously into a bare activity. The test
 * then polls the main looper until the adapter holds the expected rows. Finally it reads the texts
 * of the moment rows and the body of the list request.
 */
package cn.obvalia.moments.list

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cn.cydevex.ui.widget.queryview.QueryListView
import cn.obvalia.moments.R
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

@RunWith(RobolectricTestRunner::class)
class AllMomentsFragmentTest {

    /**
     * Collects every TextView's text under a view, depth first in child order; views of other
     * kinds add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun recommendedMomentsShowWithTheirAuthorsAndTopicNames() {
        val app = RuntimeEnvironment.getApplication()
        val api = ApiStandIn()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        // Moment 1 carries label 5, which ext labelinfos names; moment 2 has no label.
        api.reply("/klian/kidapi/ugc/live/recomm/poollist", """{"ret":0,
            "ent":{"items":[{"lid":1,"uid":7,"type":3,"text":"Hello there","label":5},
                            {"lid":2,"uid":8,"type":3,"text":"Second post"}],"more":false},
            "ext":{"users":[{"uid":7,"name":"Amy"},{"uid":8,"name":"Ben"}],"labelinfos":{"5":"Pets"}}}""")

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ARouter.getInstance().build("/moments/allmoments/fragment")
            .withBoolean("fragmentShowNavBar", false).navigation() as Fragment
        // commitNow builds the view at once, so requireView below does not throw.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val root = fragment.requireView()
        val list = root.findViewById<QueryListView>(R.id.podcast_list_view).refreshableView
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            // Up to 200 rounds of about 20 ms until both moments have rows; on timeout the count
            // assertion reports it.
            if (list.adapter.count >= 4) break
            Thread.sleep(20)
        }

        // Below the pull-down row and the header, one row per moment, each with its author from the reply's "ext".
        assertEquals(4, list.adapter.count)
        // Positions 2 and 3 are the two moment rows, after the pull-down row at 0 and the header
        // at 1.
        val shown = (2..3).flatMap { texts(list.adapter.getView(it, null, list)) }
        assertTrue(shown.toString(), shown.containsAll(listOf("Amy", "Hello there", "Ben", "Second post")))
        // The topic name comes from the reply's "labelinfos".
        assertTrue(shown.any { it.contains("Pets") })
        val request = api.requests().first { it.path == "/klian/kidapi/ugc/live/recomm/poollist" }
        // optInt also yields 0 when offset is absent, so this passes for a first-page request that
        // leaves it out.
        assertEquals(0, JSONObject(request.body).optInt("offset"))
        api.close()
    }
}
