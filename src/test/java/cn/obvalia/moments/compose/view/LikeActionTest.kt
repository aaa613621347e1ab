package cn.obvalia.moments.compose.view

import android.app.Application
import cn.obvalia.moments.model.Podcast
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.utils.ContextUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LikeActionTest {

    /**
     * Idles the main looper up to 200 times with 20 ms sleeps, about 4 s, and returns early once
     * done() holds; it never fails on its own, so the asserts after it do.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun aLikeTogglesTheMomentOnlyWhenTheServerTakesIt() {
        val api = ApiStandIn()
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        val moment = Podcast().parse(JSONObject("{\"lid\":9,\"likecnt\":2,\"islike\":false}"))

        // With likecnt 2 and islike false parsed above, an accepted like is expected to give 3 and
        // true.
        api.reply("/klian/ugc/live/like", "{\"ret\":0}")
        LikeAction(app, moment).invoke()
        waitFor { moment.isLike }
        assertTrue(moment.isLike)
        assertEquals(3, moment.likeCount)
        // The last like request body must carry the moment's lid, 9.
        assertEquals(9L, JSONObject(api.requests().last { it.path == "/klian/ugc/live/like" }.body).getLong("lid"))

        // A refused unlike keeps the liked state and the count.
        api.reply("/klian/ugc/live/unlike", "{\"ret\":1,\"msg\":\"busy\"}")
        LikeAction(app, moment).invoke()
        waitFor { api.requests().any { it.path == "/klian/ugc/live/unlike" } }
        // A refusal leaves no state change to wait for, so five extra idle rounds let a late
        // callback run before the asserts.
        repeat(5) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertTrue(moment.isLike)
        assertEquals(3, moment.likeCount)
        api.close()
    }
}
