/*
 * Opens the note detail route for note 31 against a signed-in test server. It checks the page's
 * header, comment list, read report and comment sending. open registers the note reply and the
 * comment-list reply before navigating, so the page's first requests are answered; each test that
 * sends a comment registers the comment-add reply itself. waitFor pumps the app in short rounds
 * because the loads and the read report finish asynchronously.
 */
package com.obvalia.note

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.cydevex.ui.widget.queryview.QueryListView
import com.alibaba.android.arouter.launcher.ARouter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn
import java.time.Duration

/**
 * "/note/activity/detail" as a published note in the list opens it: the note is read from the
 * server and shown over its comments, the read is counted, and a comment is sent for the note; a
 * note the server withholds (error 2) shows the server's message in the page, and a comment sent
 * there goes for the note the page was opened with.
 */
@RunWith(RobolectricTestRunner::class)
class NoteDetailActivityTest {

    /**
     * Gives up silently after 200 rounds of 20 ms idle plus a 20 ms sleep, about eight seconds,
     * and the assertions that follow then report what is missing.
     */
    private fun waitFor(check: () -> Boolean) {
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            if (check()) return
            Thread.sleep(20)
        }
    }

    private fun open(api: ApiStandIn, noteReply: String): Activity {
        api.reply("/klian/wechat/enjoynote/note/get", noteReply)
        api.reply("/klian/ugc/generalcomment/comment/list", """{"ret":0,"ent":{"items":[{"cid":1,"uid":9,
            "text":"Nice","ct":1700000000}],"more":false},"ext":{"users":[{"uid":9,"name":"Amy"}]}}""")
        // navigation() gets no context here, so the start comes from outside an activity, and
        // Android requires FLAG_ACTIVITY_NEW_TASK for that.
        ARouter.getInstance().build("/note/activity/detail").withLong("note_id", 31L)
            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation()
        return AppUnderTest.launch(AppUnderTest.nextStartedActivity())
    }

    @Test
    fun showsTheNoteOverItsCommentsCountsTheReadAndTakesAComment() {
        // serverAndSignIn comes from another test class and returns a server with the account
        // signed in. use closes the server when the block ends.
        com.obvalia.pay.coupon.MyCouponActivityTest.serverAndSignIn().use { api ->
            api.reply("/klian/ugc/generalcomment/comment/add", """{"ret":0,"ent":{"cid":2,"uid":5,"text":"Thanks","ct":1700000100}}""")
            val page = open(api, """{"ret":0,"ent":{"info":{"id":31,"uid":8,"title":"My trip","content":"We went",
                "reply_count":1,"play_count":4}},"ext":{"users":[{"uid":8,"name":"Ben"}]}}""")
            val list = page.findViewById<QueryListView>(R.id.commentListView).refreshableView
            // Only one comment is served, so an adapter count of three means the adapter holds
            // rows besides that comment. The wait also covers the "/note/play" read report.
            waitFor { list.adapter != null && list.adapter.count >= 3 && api.requests().any { it.path.endsWith("/note/play") } }

            assertEquals("My trip", page.findViewById<TextView>(R.id.E).text.toString())
            assertEquals("Ben", page.findViewById<TextView>(R.id.s).text.toString())
            // The reply's play_count is 4 and the view has to show 5, one more than the served
            // number.
            assertEquals("5", page.findViewById<TextView>(R.id.r).text.toString())
            // The read report names the note by its id, 31.
            assertEquals(31L, JSONObject(api.requests().first { it.path.endsWith("/note/play") }.body).getLong("id"))
            assertEquals(3, list.adapter.count)

            // The comment box and send button use ids from the baselogic module's resources.
            page.findViewById<EditText>(com.obvalia.talk.baselogic.R.id.n).setText("Thanks")
            page.findViewById<View>(com.obvalia.talk.baselogic.R.id.f).performClick()
            // Sending appends the comment that the server returns as a fourth row.
            waitFor { list.adapter.count >= 4 }
            val sent = JSONObject(api.requests().first { it.path.endsWith("/comment/add") }.body)
            assertEquals(31L, sent.getLong("bussid"))
            assertEquals("Thanks", sent.getString("text"))
            // The count text is formatted with 2, which is the served reply_count of 1 plus the
            // comment just sent.
            assertEquals(page.getString(R.string.i, 2), page.findViewById<TextView>(R.id.o).text.toString())
        }
    }

    @Test
    fun aWithheldNoteShowsTheServersMessage() {
        com.obvalia.pay.coupon.MyCouponActivityTest.serverAndSignIn().use { api ->
            val page = open(api, """{"ret":2,"msg":"note removed"}""")
            val tip = page.findViewById<TextView>(R.id.tipText)
            waitFor { tip.visibility == View.VISIBLE }
            assertEquals("note removed", tip.text.toString())
            // When the note fails to load, no read report is sent.
            assertTrue(api.requests().none { it.path.endsWith("/note/play") })
        }
    }

    @Test
    fun aCommentOnANoteThatFailedToLoadIsSentForTheOpenedId() {
        com.obvalia.pay.coupon.MyCouponActivityTest.serverAndSignIn().use { api ->
            api.reply("/klian/ugc/generalcomment/comment/add", """{"ret":0,"ent":{"cid":2,"uid":5,"text":"Hi","ct":1700000100}}""")
            val page = open(api, """{"ret":2,"msg":"note removed"}""")
            waitFor { page.findViewById<TextView>(R.id.tipText).visibility == View.VISIBLE }

            page.findViewById<EditText>(com.obvalia.talk.baselogic.R.id.n).setText("Hi")
            page.findViewById<View>(com.obvalia.talk.baselogic.R.id.f).performClick()
            waitFor { api.requests().any { it.path.endsWith("/comment/add") } }
            // The note body never arrived, so bussid has to come from the note_id that the route
            // was opened with.
            assertEquals(31L, JSONObject(api.requests().first { it.path.endsWith("/comment/add") }.body).getLong("bussid"))
        }
    }
}
