package cn.obvalia.talk.module.topic.model

import android.app.Application
import android.os.SystemClock
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.baselogic.comment.Comment
import com.obvalia.network.TestApi
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.datastore.IDataStoreOwner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The comments of a podcast, note, topic or live cast, page by page with their writers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommentListTest {

    @Test
    fun asksForItsCommentsAndNamesTheWritersFromTheUsersSent() {
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        IDataStoreOwner.setApplication(app)
        val api = TestApi.get()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        AccountHelper.getAccount()
        api.reply("/klian/ugc/generalcomment/comment/list", """{"ret":0,"ent":{"more":false,"items":[
            {"cid":1,"uid":7,"replied":8,"text":"Nice"},{"cid":2,"uid":9,"text":"Hi"}]},
            "ext":{"users":[{"uid":7,"name":"Amy"},{"uid":8,"name":"Bob"}]}}""")

        val list = CommentList(Comment.CommentType.values()[0], 42)
        var updates = 0
        list.registerOnListUpdateListener { updates++ }
        list.refresh()
        val end = System.currentTimeMillis() + 10000
        while (list.itemCount() < 2 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            SystemClock.sleep(10)
        }

        val body = JSONObject(api.requests().last { it.path.endsWith("/comment/list") }.body)
        assertEquals(42L, body.getLong("bussid"))
        assertEquals(Comment.CommentType.values()[0].value, body.getInt("commenttype"))
        assertEquals("Amy", list.itemAt(0).sender.name)
        assertEquals("Bob", list.itemAt(0).repliedMember.name)
        assertEquals(9L, list.itemAt(1).uid)

        val added = Comment().parse(JSONObject().put("cid", 3).put("text", "New"))
        val before = updates
        list.addItem(added)
        assertEquals(added, list.itemAt(0))
        assertEquals(before + 1, updates)
    }
}
