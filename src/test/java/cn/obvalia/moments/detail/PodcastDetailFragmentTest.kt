/*
 * Tests of the podcast detail screen reached through the detail route, with AppUnderTest supplying
 * the server, the started activity and looper time. Most tests sign in as uid 41 and register
 * replies for the podcast, its comments and any upload or add. They then open the route, launch
 * the activity found and read views from the fragment hosted in that screen. waitFor advances
 * looper time in 20 ms steps with real sleeps, because the answers come back asynchronously. The
 * voice test uses a recorder shadow with a temp sound file, and the likers test opens its own
 * screen.
 */
package cn.obvalia.moments.detail

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.cydevex.ui.widget.queryview.QueryListView
import cn.obvalia.moments.R
import cn.weldalor.im.chat.utils.MemberInfoManager
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.account.Account
import com.obvalia.account.AccountImpl
import com.obvalia.network.hostswitcher.DispatchCenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import start.PhoneRecorder
import start.StartCommand.AppUnderTest
import java.time.Duration

/**
 * The podcast detail page (PodcastDetailFragment in its screen), opened by the route the moment lists open: the header shows the podcast from the server, the
 * comments list under it, and a typed comment is sent for this podcast and joins the list. Its likers page lists the
 * podcast's likers.
 */
@RunWith(RobolectricTestRunner::class)
class PodcastDetailFragmentTest {

    /**
     * Up to 200 rounds of 20 ms looper time plus a 20 ms sleep, about 8 s, returning once check()
     * holds; it never fails on its own, so the asserts after it do.
     */
    private fun waitFor(check: () -> Boolean) {
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            if (check()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun routedDetailShowsThePodcastAndItsCommentsAndSendsAComment() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        Account.getInstance()
        // Signs in as uid 41; the comment add reply and the profile check both use this uid.
        AccountImpl.getImpl().updateLoginState(false, 41, "", "t")
        api.reply("/klian/ugc/live/get", """{"ret":0,"ent":{"info":{"lid":5,"uid":8,"type":3,
            "text":"My first drawing","replycnt":1}},"ext":{"users":[{"uid":8,"name":"Ben"}],"isfollowed":false}}""")
        api.reply("/klian/ugc/generalcomment/comment/list", """{"ret":0,"ent":{"items":[{"cid":1,"uid":9,
            "text":"Nice!","ct":1700000000}],"more":false},"ext":{"users":[{"uid":9,"name":"Amy"}]}}""")
        api.reply("/klian/ugc/generalcomment/comment/add", """{"ret":0,"ent":{"cid":2,"uid":41,"text":"Lovely","ct":1700000100}}""")
        api.reply("/klian/profile/stu/other", """{"ret":0,"user_info":{"uid":41,"name":"Kai"}}""")
        // The signed-in user's own card, fetched as the app's start-up fetches it (BaseApp.doInit).
        waitFor { MemberInfoManager.getInstance().selfInfo.name == "Kai" }

        // The route the moment lists and the moment service open; its screen hosts the detail fragment.
        RouterConstants.openUrl(null, "/moments/podcast/detail", Param().put("podcastId", 5L))
        val started = AppUnderTest.nextStartedActivity()!!
        assertEquals(PodcastDetailActivity::class.java.name, started.component!!.className)
        val activity = AppUnderTest.launch(started) as FragmentActivity
        AppUnderTest.idleFor(Duration.ofMillis(100))
        // requireView fails the test if the fragment has no view yet, which the 100 ms idle just
        // before it is there to give.
        val root = activity.supportFragmentManager.findFragmentById(R.id.n0)!!.requireView()
        val list = root.findViewById<QueryListView>(R.id.qv_comments).refreshableView
        // Read lazily, because the header text is set only after the podcast reply arrives.
        val content = { root.findViewById<TextView>(R.id.A0)?.text?.toString() }
        // Waits for both the row count and the header text, since the two replies may land in
        // either order.
        waitFor { list.adapter.count >= 3 && content() == "My first drawing" }

        assertEquals("Ben", root.findViewById<TextView>(R.id.Y0).text.toString())
        assertEquals("My first drawing", content())
        // The list's pull-down row, the header, then the one comment.
        assertEquals(3, list.adapter.count)

        root.findViewById<EditText>(com.obvalia.talk.baselogic.R.id.n).setText("Lovely")
        root.findViewById<TextView>(com.obvalia.talk.baselogic.R.id.f).performClick()
        waitFor { list.adapter.count >= 4 }
        // The first add request is the one just sent; bussid ties it to podcast 5.
        val sent = JSONObject(api.requests().first { it.path == "/klian/ugc/generalcomment/comment/add" }.body)
        assertEquals(5, sent.getLong("bussid"))
        assertEquals("Lovely", sent.getString("text"))
        // The new comment comes first, under the header, with the signed-in user's name.
        assertEquals(4, list.adapter.count)
        // The row is built through the adapter directly instead of being read from the laid-out
        // list.
        val row = list.adapter.getView(2, null, list)
        assertEquals("Lovely", row.findViewById<TextView>(com.obvalia.talk.baselogic.R.id.w1).text.toString())
        assertEquals("Kai", row.findViewById<TextView>(com.obvalia.talk.baselogic.R.id.K1).text.toString())
        // Every profile fetch asks for the signed-in uid, not for the commenter 9 or the author 8.
        assertTrue(api.requests().filter { it.path == "/klian/profile/stu/other" }.all { JSONObject(it.body).getLong("user_id") == 41L })
        api.close()
    }

    /** A tapped comment in voice mode shows the reply bar, whose close takes it away; the add-photo opens the picker. */
    @Test
    fun theReplyBarsCloseAndTheAddPhotoSayWhatTheyDo() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(false, 41, "", "t")
        api.reply("/klian/ugc/live/get", """{"ret":0,"ent":{"info":{"lid":5,"uid":8,"type":3,"text":"Hi"}},
            "ext":{"users":[{"uid":8,"name":"Ben"}]}}""")
        api.reply("/klian/ugc/generalcomment/comment/list", """{"ret":0,"ent":{"items":[{"cid":1,"uid":9,
            "text":"Nice!","ct":1700000000}],"more":false},"ext":{"users":[{"uid":9,"name":"Amy"}]}}""")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        RouterConstants.openUrl(null, "/moments/podcast/detail", Param().put("podcastId", 5L))
        val activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity()!!) as FragmentActivity
        val root = activity.supportFragmentManager.findFragmentById(R.id.n0)!!.requireView()
        val list = root.findViewById<QueryListView>(R.id.qv_comments).refreshableView
        waitFor { list.adapter.count >= 3 }

        root.findViewById<View>(com.obvalia.talk.baselogic.R.id.b0).performClick()
        // Position 2 is the single comment, after the pull-down row and the header.
        list.performItemClick(list.adapter.getView(2, null, list), 2, 0)
        val replyBar = root.findViewById<View>(com.obvalia.talk.baselogic.R.id.x2)
        assertTrue(replyBar.isShown)
        val close = root.findViewById<View>(com.obvalia.talk.baselogic.R.id.R)
        assertEquals("Close", close.contentDescription.toString())
        close.performClick()
        assertEquals(View.GONE, replyBar.visibility)

        root.findViewById<View>(com.obvalia.talk.baselogic.R.id.b0).performClick()
        val addPhoto = root.findViewById<View>(com.obvalia.talk.baselogic.R.id.g0)
        assertTrue(addPhoto.isShown)
        assertEquals("Add a photo", addPhoto.contentDescription.toString())
        addPhoto.performClick()
        assertEquals(cn.obvalia.picture.local.SelectLocalPicturesActivity::class.java.name,
            AppUnderTest.nextStartedActivity()!!.component!!.className)
        api.close()
    }

    /**
     * Lists the text of every TextView under a view, depth first, so callers can check which
     * strings appear and in what order.
     */
    private fun texts(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Voice mode shows the hold-to-talk button with its label; a too-short hold is refused, a longer one is uploaded and sent. */
    @Test
    @Config(shadows = [PhoneRecorder::class])
    fun heldVoiceButtonSendsAVoiceCommentAndATooShortHoldIsRefused() {
        // The marker text lets the upload body be matched to this recording; the property is
        // cleared in finally.
        val sound = java.io.File.createTempFile("comment", ".wav").apply { writeText("RIFF-comment-WAVE") }
        System.setProperty("start.sound", sound.path)
        try {
            val api = AppUnderTest.server()
            DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
            AccountImpl.getImpl().updateLoginState(false, 41, "", "t")
            api.reply("/klian/upload/liveaudio", """{"ret":0,"url":"https://audio.example/c.amr","uri":"voice/c.amr"}""")
            api.reply("/klian/ugc/generalcomment/comment/add", """{"ret":0,"ent":{"cid":3,"uid":41,"audiolen":1}}""")
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
            RouterConstants.openUrl(null, "/moments/podcast/detail", Param().put("podcastId", 5L))
            val activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity()!!)
            val toggle = activity.findViewById<View>(com.obvalia.talk.baselogic.R.id.b0)
            assertTrue(toggle.contentDescription.isNotEmpty())
            toggle.performClick()
            val hold = activity.findViewById<TextView>(com.obvalia.talk.baselogic.R.id.g)
            assertTrue(hold.isShown)
            assertEquals(activity.getString(com.obvalia.talk.baselogic.R.string.n), hold.text.toString())

            // A 100 ms hold is the too-short case, and texts searches the whole toast view for the
            // expected message.
            PhoneRecorder.hold(hold, 100)
            assertTrue(texts(ShadowToast.getLatestToast().view!!).contains(activity.getString(com.obvalia.talk.baselogic.R.string.V)))
            // A 700 ms hold is expected to be uploaded and sent, with audiolen checked as at least
            // 1 below.
            PhoneRecorder.hold(hold, 700)
            waitFor { api.requests().any { it.path == "/klian/ugc/generalcomment/comment/add" } }
            assertTrue(api.requests().any { it.path == "/klian/upload/liveaudio" && it.body.contains("RIFF-comment-WAVE") })
            val sent = JSONObject(api.requests().first { it.path == "/klian/ugc/generalcomment/comment/add" }.body)
            assertEquals(5, sent.getLong("bussid"))
            assertTrue(sent.getInt("audiolen") >= 1)
            assertEquals("voice/c.amr", sent.getString("audio"))
            api.close()
        } finally {
            System.clearProperty("start.sound")
        }
    }

    @Test
    fun likersPageListsThePodcastsLikers() = AppUnderTest.server().use { api ->
        api.reply("/klian/ugc/live/like/list", """{"ret":0,"ent":{"more":false,"items":[{"uid":61,"ct":1700000000},
            {"uid":62,"ct":1700000100}]},"ext":{"users":[{"uid":61,"name":"Lin"},{"uid":62,"name":"Mo"}]}}""")
        val host = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // Opens the likers screen for podcast 5 from a plain host activity; the request body is
        // later checked for that lid.
        PodcastLikersActivity.open(host, 5L, 2)
        val screen = AppUnderTest.launch(AppUnderTest.nextStartedActivity()!!)
        waitFor { texts(screen.window.decorView).containsAll(listOf("Lin", "Mo")) }
        // Filtering keeps only the two names, in screen order, so the assert checks that the list
        // follows the reply's order.
        assertEquals(listOf("Lin", "Mo"), texts(screen.window.decorView).filter { it == "Lin" || it == "Mo" })
        assertEquals(5L, JSONObject(api.requests().first { it.path == "/klian/ugc/live/like/list" }.body).getLong("lid"))
    }
}
