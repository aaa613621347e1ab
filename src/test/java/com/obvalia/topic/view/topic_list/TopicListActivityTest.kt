/*
 * Opens the topic list the way the app does, through ARouter, after pointing the network layer at
 * a local server and setting up the account, routes and image loading. Robolectric does not start
 * the routed activity itself, so the test builds it from the intent recorded on the host. It then
 * finds the ListView by walking the window and polls until the served topic has a row to inspect.
 */
package com.obvalia.topic.view.topic_list

import android.app.Activity
import android.widget.ListView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.Account
import com.obvalia.account.AccountImpl
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.topic.R
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.datastore.IDataStoreOwner
import com.rendavel.main.customer.RouteTables
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

/** "/topic/topic/list" lists the topics the server gives, each with both titles and its member count. */
@RunWith(RobolectricTestRunner::class)
class TopicListActivityTest {

    @Test
    fun theTopicsAreListedWithBothTitlesAndTheirMemberCount() {
        val api = ApiStandIn()
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        // The local server's host is handed to DispatchCenter, so the topic list request can meet
        // the reply registered below.
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        IDataStoreOwner.setApplication(app)
        Account.getInstance()
        AccountImpl.getImpl().updateLoginState(false, 5L, "", "t")
        RouteTables.register()
        ARouter.init(app)
        ImageLoadUtil.init(app)
        api.reply("/klian/topic/gettopiclist", "{\"ret\":0,\"ent\":{\"items\":[{\"topicid\":3,\"titlecn\":\"宠物\"," +
                "\"titleen\":\"Pets\",\"users\":12}]}}")
        val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        ARouter.getInstance().build("/topic/topic/list").navigation(host)
        val page = Robolectric.buildActivity(TopicListActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val list = findList(page.window.decorView as android.view.ViewGroup)!!
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            // Waits for more than one row because the served topic is read at index 1; the loop
            // gives up after 200 rounds of about 20 ms each.
            if (list.adapter != null && list.adapter.count > 1) break
            Thread.sleep(20)
        }
        // A null convert view makes the adapter build a fresh row.
        val row = list.adapter.getView(1, null, list)
        assertEquals("宠物\nPets", row.findViewById<TextView>(R.id.countView).text.toString())
        assertEquals(page.getString(R.string.topic_member_count, 12), row.findViewById<TextView>(R.id.subtitleView).text.toString())
        api.close()
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null when the tree has
     * none.
     */
    private fun findList(group: android.view.ViewGroup): ListView? {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is ListView) return child
            if (child is android.view.ViewGroup) findList(child)?.let { return it }
        }
        return null
    }
}
