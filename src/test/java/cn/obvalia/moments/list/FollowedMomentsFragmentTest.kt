/*
 * Opens the followed-moments list by its ARouter route and serves one reply for its list request
 * and one for its banner request. It then waits until the list has its rows and the banner is
 * visible. It checks the row count, the banner's visibility, and the filter and banner position
 * the fragment sent in its two request bodies.
 */
package cn.obvalia.moments.list

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cn.cydevex.ui.widget.queryview.QueryListView
import cn.obvalia.moments.R
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.talk.baseui.widgets.ShadowedBannerView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

@RunWith(RobolectricTestRunner::class)
class FollowedMomentsFragmentTest {

    @Test
    fun followedMomentsLoadUnderTheBannerOfPosition9() {
        val app = RuntimeEnvironment.getApplication()
        val api = ApiStandIn()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        // The growing-up list's test uses this same path but expects a different filter in the
        // body: 2 here, 1 there.
        api.reply("/klian/kidapi/ugc/live/getfans", """{"ret":0,
            "ent":{"items":[{"lid":3,"uid":8,"type":3,"text":"Followed"}],"more":false},
            "ext":{"users":[{"uid":8,"name":"Ben"}]}}""")
        // Banner items are keyed by position; key 9 matches the position the request body must ask
        // for.
        api.reply("/klian/kidapi/kidstudentother/bannerpositions/get", """{"ret":0,
            "ent":{"items":{"9":[{"imgurl":"https://img.example/b.png","route":"/moments/topicList","title":"Pets"}]}}}""")

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ARouter.getInstance().build("/moments/followed/fragment")
            .withBoolean("fragmentShowNavBar", false).navigation() as Fragment
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val root = fragment.requireView()
        val list = root.findViewById<QueryListView>(R.id.podcast_list_view).refreshableView
        // The ShadowedBannerView is looked up so the loop can wait on its visibility as well as on
        // the row count.
        val banner = root.findViewById<ShadowedBannerView>(R.id.c)
        // Allows up to 1500 rounds with 20 ms of sleep each, about 30 s, because the loop needs
        // both the list rows and the banner, which come from separate requests.
        for (i in 0 until 1500) {
            ShadowLooper.idleMainLooper()
            if (list.adapter.count >= 3 && banner.visibility == View.VISIBLE) break
            Thread.sleep(20)
        }

        // The pull-down row, the header (the banner) and one row for the followed moment.
        assertEquals(3, list.adapter.count)
        assertEquals(View.VISIBLE, banner.visibility)
        val fans = api.requests().first { it.path == "/klian/kidapi/ugc/live/getfans" }
        assertEquals(2, JSONObject(fans.body).getInt("filter"))
        val posters = api.requests().first { it.path == "/klian/kidapi/kidstudentother/bannerpositions/get" }
        assertEquals(9, JSONObject(posters.body).getJSONArray("positions").getInt(0))
        api.close()
    }
}
