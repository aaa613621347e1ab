/*
 * Hosts the main moments fragment in a bare activity through its ARouter route and checks its
 * two-page pager, its profile entry, push handling and the add button. ApiStandIn answers the
 * fragment's can-join and fans requests. The first test checks the layout after a single looper
 * drain. The second polls until the add button becomes visible after a can-join reply that has
 * only ret.
 */
package cn.obvalia.moments.main

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import cn.obvalia.moments.R
import cn.obvalia.moments.list.FollowedMomentsFragment
import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.chat.data.ChatType
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator
import com.obvalia.utils.ContextUtil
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
class MomentsFragmentTest {

    @Test
    fun mainTabHoldsTwoListsAndMarksTheFollowedTabOnAFollowedPodcastPush() {
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        val api = ApiStandIn()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        api.reply("/market/ba/event/user/canjoin", """{"ret":0,"ent":{"ok":false}}""")
        api.reply("/kidapi/ugc/live/getfans", """{"ret":0,"ent":{"items":[],"more":false}}""")

        // Hosted as the main screen hosts its second tab.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ARouter.getInstance().build("/moments/main/fragment")
            .withBoolean("fragmentShowNavBar", false).navigation() as MomentsFragment
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()

        val root = fragment.requireView()
        val pager = root.findViewById<ViewPager>(R.id.view_pager)
        // The pager must have exactly two pages.
        assertEquals(2, pager.adapter!!.count)
        // instantiateItem returns the fragment for page 1, which must be the followed list.
        assertTrue(pager.adapter!!.instantiateItem(pager, 1) is FollowedMomentsFragment)
        // The "mine" entry (it opens the user's own profile) shows a picture.
        assertTrue(root.findViewById<android.view.View>(R.id.view_mine).background != null)
        assertEquals("My profile", root.findViewById<android.view.View>(R.id.view_mine).contentDescription)

        // On the first tab, a followed-podcast push is consumed and puts the red point on tab 1.
        val push = ChatMessage(ChatType.kDependablePushMessage, 10001)
        assertTrue(fragment.onMessage(push))
        val indicator = root.findViewById<ViewPagerIndicator>(R.id.indicator)
        // The red point is reached by position: the indicator's second child is tab 1's
        // FrameLayout, and that layout's second child is the point, so reordering either changes
        // what this reads.
        val redPoint = (indicator.getChildAt(1) as FrameLayout).getChildAt(1)
        assertEquals(android.view.View.VISIBLE, redPoint.visibility)
        api.close()
    }

    /** A can-join reply without its event part leaves the plain add button, shown. */
    @Test
    fun aCanJoinReplyWithoutItsEventShowsTheAddButton() {
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        val api = ApiStandIn()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        api.reply("/klian/market/ba/event/user/canjoin", """{"ret":0}""")
        api.reply("/klian/kidapi/ugc/live/getfans", """{"ret":0,"ent":{"items":[],"more":false}}""")

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ARouter.getInstance().build("/moments/main/fragment")
            .withBoolean("fragmentShowNavBar", false).navigation() as MomentsFragment
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val add = fragment.requireView().findViewById<android.view.View>(R.id.vg_add_moments)
        // Up to 250 rounds, about 5 s of sleep, until the add button turns visible.
        for (i in 0 until 250) {
            ShadowLooper.idleMainLooper()
            if (add.visibility == android.view.View.VISIBLE) break
            Thread.sleep(20)
        }
        // The can-join request must have gone out on the prefixed path.
        assertTrue(api.requests().any { it.path == "/klian/market/ba/event/user/canjoin" })
        assertEquals(android.view.View.VISIBLE, add.visibility)
        api.close()
    }
}
