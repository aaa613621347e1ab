/*
 * Opens the /topic/service/data link with a topicId and a refusing server reply, then checks the
 * request and the toast. Before the link opens, setup hands this test's Application to the
 * context, the data store, ARouter and the toast utilities, and it signs in uid 5 and registers
 * the route tables. The link is opened from a plain Activity. The test polls the main looper until
 * a toast appears, then reads the request body and the toast text.
 */
package com.obvalia.topic

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.Account
import com.obvalia.account.AccountImpl
import com.obvalia.log.Param
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.datastore.IDataStoreOwner
import com.rendavel.main.customer.RouteTables
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.api.ApiStandIn

/** "/topic/service/data": fetches the topic named by topicId; a refusal shows the server's message. */
@RunWith(RobolectricTestRunner::class)
class TopicServiceTest {

    /**
     * Gathers every TextView's text under v, depth first. A null view gives an empty list, so a
     * missing toast fails the contains check instead of throwing.
     */
    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theTopicIsAskedForByIdAndARefusalShowsTheServerMessage() {
        val api = ApiStandIn()
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        IDataStoreOwner.setApplication(app)
        Account.getInstance()
        // Signs in uid 5, which the fetch is expected to send as uid.
        AccountImpl.getImpl().updateLoginState(false, 5L, "", "t")
        RouteTables.register()
        ARouter.init(app)
        RendavelToastUtils.init(app)
        val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // ret 1 with a msg makes the fetch a refusal, and its message is expected in the toast.
        api.reply("/klian/topic/gettopicinfo", "{\"ret\":1,\"msg\":\"topic closed\"}")
        val param = Param()
        param.put("topicId", 88L)
        assertTrue(RouterConstants.openUrl(activity, "/topic/service/data", param).result)
        // Up to 200 rounds of 20 ms, about 4 s, stopping at the first toast.
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (ShadowToast.getLatestToast() != null) break
            Thread.sleep(20)
        }
        val sent = JSONObject(api.requests().last { it.path == "/klian/topic/gettopicinfo" }.body)
        // The request carries the id under the key topicid, not topicId, together with the
        // signed-in uid 5.
        assertEquals(88L, sent.getLong("topicid"))
        assertEquals(5L, sent.getLong("uid"))
        assertTrue(texts(ShadowToast.getLatestToast()?.view).contains("topic closed"))
        api.close()
    }
}
