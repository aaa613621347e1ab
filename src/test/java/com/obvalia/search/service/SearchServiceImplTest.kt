/*
 * Gets SearchService through its route and checks the group adapter it builds for a
 * GroupQueryList. The test first brings up the context, network, data store, account, router and
 * image loader, then queues a two-group reply. Setting the list's key sends the search, and the
 * test waits until the adapter holds both rows. It then checks the sent key and inflates each row
 * to read what it shows.
 */
package com.obvalia.search.service

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.Account
import com.obvalia.account.AccountImpl
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.search.R
import com.obvalia.search.model.GroupQueryList
import com.obvalia.talk.baseservice.service.SearchService
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.datastore.IDataStoreOwner
import com.rendavel.main.customer.RouteTables
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

/** "/search/service" hands the group screens an adapter that shows the groups a list reads. */
@RunWith(RobolectricTestRunner::class)
class SearchServiceImplTest {

    @Test
    fun theGroupAdapterShowsTheSearchedGroupsWithTheDividerOnTheLastRowOnly() {
        val api = ApiStandIn()
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        IDataStoreOwner.setApplication(app)
        Account.getInstance()
        AccountImpl.getImpl().updateLoginState(false, 5L, "", "t")
        RouteTables.register()
        ARouter.init(app)
        ImageLoadUtil.init(app)
        val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        api.reply("/klian/im/group/search", "{\"ret\":0,\"ent\":{\"items\":[{\"dialogid\":7,\"name\":\"Book club\"}," +
                "{\"dialogid\":8,\"name\":\"Movie night\"}]}}")
        // navigation() with no context returns the object the route names; the cast fails if that
        // object is not a SearchService.
        val service = ARouter.getInstance().build("/search/service").navigation() as SearchService
        // The request is expected at "/klian/im/group/search", so this path goes out with that
        // prefix.
        val list = GroupQueryList("/im/group/search")
        val adapter = service.initSearchGroupList(activity, list, "s_chat_group_page", "tag")
        // Setting the key sends the search. The adapter already exists, and the loop below waits
        // for it to fill.
        list.setQueryKey("club")
        // Runs up to 200 rounds of idling and 20 ms sleeps, stopping once both rows are in. On
        // timeout, the count assertion below fails.
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (adapter.count == 2) break
            Thread.sleep(20)
        }
        assertEquals("club", JSONObject(api.requests().last { it.path == "/klian/im/group/search" }.body).getString("key"))
        assertEquals(2, adapter.count)
        // getView is given a parent to inflate each row into.
        val parent = FrameLayout(activity)
        val first = adapter.getView(0, null, parent)
        val last = adapter.getView(1, null, parent)
        assertEquals("Book club", first.findViewById<TextView>(R.id.t).text.toString())
        assertEquals("Movie night", last.findViewById<TextView>(R.id.t).text.toString())
        assertEquals(View.GONE, first.findViewById<View>(R.id.d).visibility)
        assertEquals(View.VISIBLE, last.findViewById<View>(R.id.d).visibility)
        api.close()
    }
}
