/*
 * Runs a DataListViewModel subclass against a local API server with canned replies, and checks the
 * list it builds page by page. Numbers parses each item's v, drops values that are not positive,
 * and posts to one path with a fixed kind field. That lets the test read back the offsets and
 * fields the model sent. load() starts a refresh or load-more, then waits until a new request has
 * gone out and refreshing has ended.
 */
package com.obvalia.compose.data

import android.app.Application
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.utils.ContextUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

/** The paging the compose list screens share: refresh from offset 0, load-more appends, failures. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataListViewModelTest {

    class Numbers : DataListViewModel<Int>() {
        /**
         * optInt gives 0 for a missing v, and takeIf turns 0 or less into null. Such items are
         * left out, which is why {"v":0} below is dropped.
         */
        override fun parseItem(item: JSONObject?): Int? = item?.optInt("v")?.takeIf { it > 0 }
        override fun getSuffixUrl(): String = "/test/numbers/list"
        override fun getPostData(): JSONObject = JSONObject().put("kind", "odd")
    }

    private fun load(api: ApiStandIn, model: Numbers, refresh: Boolean) {
        // Counts requests to the list path, so the wait can tell this load's request from earlier
        // ones.
        val sent = { api.requests().count { it.path == "/klian/test/numbers/list" } }
        val before = sent()
        if (refresh) model.refresh() else model.loadMore()
        // Up to 200 tries, 20 ms apart, about 4 s in all, before giving up without failing.
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (sent() > before && !model.isRefreshing.value) break
            Thread.sleep(20)
        }
    }

    @Test
    fun refreshLoadMoreAndFailedPagesKeepTheListRight() {
        val api = ApiStandIn()
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        val model = Numbers()
        val path = "/klian/test/numbers/list"

        // First page: items sit under ent.items, with more and offset at that same level.
        api.reply(path, "{\"ret\":0,\"ent\":{\"items\":[{\"v\":1},{\"v\":0},{\"v\":3}],\"more\":1,\"offset\":20}}")
        load(api, model, true)
        assertEquals(listOf(1, 3), model.items.value.items)
        assertTrue(model.items.value.hasMore)
        val first = JSONObject(api.requests().last { it.path == path }.body)
        assertEquals("odd", first.getString("kind"))
        assertEquals(0L, first.getLong("offset"))

        // A second reply shape: items in a top-level list, with more given as false. The model
        // reads both shapes.
        api.reply(path, "{\"ret\":0,\"list\":[{\"v\":5}],\"more\":false}")
        load(api, model, false)
        // Load-more sends the offset the previous reply gave, 20, not the count of 2 items.
        assertEquals(20L, JSONObject(api.requests().last { it.path == path }.body).getLong("offset"))
        assertEquals(listOf(1, 3, 5), model.items.value.items)
        assertFalse(model.items.value.hasMore)

        // A failed load-more keeps what is shown; a failed refresh clears it.
        api.reply(path, "{\"ret\":1,\"msg\":\"busy\"}")
        load(api, model, false)
        assertEquals(listOf(1, 3, 5), model.items.value.items)
        load(api, model, true)
        // After the failed refresh, the list is empty.
        assertTrue(model.items.value.items.isEmpty())
        api.close()
    }
}
