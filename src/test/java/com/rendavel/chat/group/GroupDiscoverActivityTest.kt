package com.rendavel.chat.group

import androidx.fragment.app.FragmentActivity
import com.obvalia.network.hostswitcher.DispatchCenter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

/** Group discovery, opened as the message pages open it: it asks for the hot groups and lists what the server sends. */
@RunWith(RobolectricTestRunner::class)
class GroupDiscoverActivityTest {
    @Test
    fun hotGroupsAreListed() {
        val api = ApiStandIn()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        api.reply("/klian/im/group/hot", "{\"ret\":0,\"ent\":{\"items\":[{\"dialogid\":5,\"name\":\"Readers\"},"
                + "{\"dialogid\":6,\"name\":\"Night owls\"}],\"more\":false}}")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        GroupDiscoverActivity.open(host)
        val activity = Robolectric.buildActivity(GroupDiscoverActivity::class.java, shadowOf(host).nextStartedActivity)
            .setup().get()

        val list = activity.mBindingView.queryListView
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (list.refreshableView.adapter?.count ?: 0 > 3 + 1) break
            Thread.sleep(20)
        }
        // the pull-down row and two header views (search, recommend label) above the two groups
        assertEquals(5, list.refreshableView.adapter.count - list.refreshableView.footerViewsCount)
        // the bar's "Create" opens the new group page
        val bar = activity.findViewById<android.view.ViewGroup>(com.rendavel.chat.R.id.navBar)
        (0 until bar.childCount).map { bar.getChildAt(it) }
            .first { it is android.widget.TextView && it.text == "Create" }.performClick()
        assertEquals(GroupCreateActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        api.close()
    }
}
