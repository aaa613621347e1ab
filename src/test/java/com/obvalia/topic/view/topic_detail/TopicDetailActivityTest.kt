/*
 * Drives the topic detail screen through its route, using the server handle from serverAndSignIn,
 * whose replies are registered per path before anything opens. The screen is never built directly:
 * the route call records a started activity, AppUnderTest launches it, and the test then checks
 * the header, the list, the call bar and the comment input in that order. The comment steps depend
 * on each other. The input starts hidden and appears after the header tap, while the call bar
 * hides. The sent comment must grow the list from three rows to four and reach the server with
 * type 2 and the routed topic id 4.
 */
package com.obvalia.topic.view.topic_detail

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.cydevex.ui.widget.queryview.QueryListView
import cn.obvalia.topic.view.teacher_list.TopicTeacherListActivity
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.topic.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import start.StartCommand.AppUnderTest
import java.time.Duration

/**
 * "/topic/service/data" fetches the topic and opens "/topic/topic/detail": the header shows the
 * topic, its comments list under it, the call bar opens its teachers, and the header's comment button brings up the input, whose
 * comment is sent as a topic comment (type 2) for this topic.
 */
@RunWith(RobolectricTestRunner::class)
class TopicDetailActivityTest {

    /**
     * Polls up to 200 rounds, each idling the app for 20 ms and then sleeping 20 ms, so about
     * eight seconds at most; if the check never passes it simply returns and the next assertion
     * reports the failure.
     */
    private fun waitFor(check: () -> Boolean) {
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            if (check()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun theRoutedTopicShowsWithItsCommentsAndTakesATopicComment() {
        // use closes the server handle when the block ends, also when an assertion throws.
        com.obvalia.pay.coupon.MyCouponActivityTest.serverAndSignIn().use { api ->
            api.reply("/klian/topic/gettopicinfo", """{"ret":0,"ent":{"info":{"topicid":4,"titlecn":"旅行",
                "titleen":"Travel","introduction":"Talk about trips","users":12,"price":900}}}""")
            api.reply("/klian/ugc/generalcomment/comment/list", """{"ret":0,"ent":{"items":[{"cid":1,"uid":9,
                "text":"Fun","ct":1700000000}],"more":false},"ext":{"users":[{"uid":9,"name":"Amy"}]}}""")
            api.reply("/klian/ugc/generalcomment/comment/add", """{"ret":0,"ent":{"cid":2,"uid":5,"text":"Hi","ct":1700000100}}""")
            // A plain started activity serves only as the context the route call opens from.
            val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val param = Param()
            param.put("topicId", 4L)
            RouterConstants.openUrl(host, "/topic/service/data", param)
            val page = AppUnderTest.launch(AppUnderTest.nextStartedActivity())

            val list = page.findViewById<QueryListView>(R.id.detailListView).refreshableView
            waitFor { list.adapter != null && list.adapter.count >= 3 }
            // The header joins the Chinese and English titles with a newline: 旅行 and Travel give
            // 旅行\nTravel.
            assertEquals("旅行\nTravel", page.findViewById<TextView>(R.id.headerTitleText).text.toString())
            assertEquals(page.getString(R.string.topic_member_count, 12),
                page.findViewById<TextView>(R.id.headerBottomText).text.toString())
            assertEquals(3, list.adapter.count)

            // The call bar opens the topic's teachers.
            page.findViewById<View>(R.id.detailFrame).performClick()
            assertEquals(TopicTeacherListActivity::class.java.name,
                AppUnderTest.nextStartedActivity().component!!.className)

            val input = page.findViewById<View>(R.id.commentView)
            assertEquals(View.GONE, input.visibility)
            // The comment button holds its word: a tap on "write a comment" reaches it.
            (page.findViewById<View>(R.id.headerExtraText).parent as View).performClick()
            waitFor { input.visibility == View.VISIBLE }
            assertEquals(View.GONE, page.findViewById<View>(R.id.detailFrame).visibility)

            page.findViewById<EditText>(com.obvalia.talk.baselogic.R.id.n).setText("Hi")
            page.findViewById<View>(com.obvalia.talk.baselogic.R.id.f).performClick()
            waitFor { list.adapter.count >= 4 }
            val sent = JSONObject(api.requests().first { it.path == "/klian/ugc/generalcomment/comment/add" }.body)
            assertEquals(2, sent.getInt("commenttype"))
            // bussid matches the topicId 4 handed to the route in param.
            assertEquals(4, sent.getLong("bussid"))
            assertEquals(4, list.adapter.count)
        }
    }
}
