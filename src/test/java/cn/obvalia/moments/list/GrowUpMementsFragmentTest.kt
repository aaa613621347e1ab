/*
 * Opens the growing-up moments list by its ARouter route and serves two moments on the fans path.
 * It polls until the adapter holds their rows, then checks the row count and the filter value sent
 * in the request.
 */
package cn.obvalia.moments.list

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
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

@RunWith(RobolectricTestRunner::class)
class GrowUpMementsFragmentTest {

    @Test
    fun allMembersMomentsLoadUnderTheBannerHeader() {
        val app = RuntimeEnvironment.getApplication()
        val api = ApiStandIn()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        // Both moments belong to user 8, so a single ext user entry names them both.
        api.reply("/klian/kidapi/ugc/live/getfans", """{"ret":0,
            "ent":{"items":[{"lid":3,"uid":8,"type":3,"text":"One"},{"lid":4,"uid":8,"type":3,"text":"Two"}],"more":false},
            "ext":{"users":[{"uid":8,"name":"Ben"}]}}""")

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ARouter.getInstance().build("/moments/growup/fragment")
            .withBoolean("fragmentShowNavBar", false).navigation() as Fragment
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val root = fragment.requireView()
        val list = root.findViewById<QueryListView>(R.id.podcast_list_view).refreshableView
        // Up to 250 rounds, about 5 s of sleep, until the pull-down row, the header and both
        // moments are present.
        for (i in 0 until 250) {
            ShadowLooper.idleMainLooper()
            if (list.adapter.count >= 4) break
            Thread.sleep(20)
        }
        // The pull-down row, the banner header and one row per moment.
        assertEquals(4, list.adapter.count)
        // Filter 1 is what this list must send on the path the followed list uses with 2.
        assertEquals(1, JSONObject(api.requests().first { it.path == "/klian/kidapi/ugc/live/getfans" }.body).getInt("filter"))
        api.close()
    }
}
