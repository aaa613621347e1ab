/*
 * Routes to the user's own-groups screen with a count of 2 and checks the title. The test then
 * waits for the reply's two groups to be listed and checks that the list request named the
 * logged-in uid as owner. The texts helper flattens a view tree into its TextView strings so the
 * title and the list can be searched without knowing their row layout.
 */
package com.rendavel.chat.group

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.network.hostswitcher.DispatchCenter
import com.rendavel.chat.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StartCommand.AppUnderTest
import java.time.Duration

/** The user's own groups, opened on their route: the title carries the count, the list the owner's groups. */
@RunWith(RobolectricTestRunner::class)
class MyGroupsActivityTest {
    /**
     * Depth-first, every TextView adds its text and every ViewGroup adds its children's texts;
     * other views add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun ownedGroupsAreAskedForByOwnerAndListed() {
        AppUnderTest.server().use { api ->
            DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
            AccountImpl.getImpl().updateLoginState(false, 7L, "", "token")
            // Two owned groups, dialogs 5 and 6, and more false, so no further page is implied.
            api.reply("/klian/im/group/create/ext", "{\"ret\":0,\"ent\":{\"items\":[{\"dialogid\":5,\"name\":\"Readers\"},"
                    + "{\"dialogid\":6,\"name\":\"Night owls\"}],\"more\":false}}")
            val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            // The route starts MyGroupsActivity with the count extra 2, and nextStartedActivity
            // returns that intent.
            ARouter.getInstance().build("/message/activity/groups/my").withInt("count", 2).navigation(host)
            val activity = Robolectric.buildActivity(MyGroupsActivity::class.java, AppUnderTest.nextStartedActivity())
                .setup().get()

            // Binding view b holds the title, which reads the x0 string followed by "(2)" when the
            // count is 2.
            assertTrue(texts(activity.mBindingView.b).contains(activity.getString(R.string.x0) + "(2)"))
            val list = activity.mBindingView.c
            // Each round advances the looper by 50 ms and stops once the second group's name is
            // listed; there are up to 200 rounds.
            for (i in 0 until 200) {
                AppUnderTest.idleFor(Duration.ofMillis(50))
                if (texts(list).contains("Night owls")) break
                Thread.sleep(20)
            }
            assertTrue(texts(list).containsAll(listOf("Readers", "Night owls")))
            val sent = JSONObject(api.requests().first { it.path == "/klian/im/group/create/ext" }.body)
            // The list request's owner field is the logged-in uid 7.
            assertEquals(7L, sent.getLong("owner"))
        }
    }
}
