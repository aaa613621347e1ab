/*
 * Tests the notice page, a Compose screen reached on its ARouter route. Helper functions find
 * every Compose root in the window and flatten its semantics tree, so tests can read text and
 * invoke click actions without touching the screen. open() navigates from a host activity,
 * launches the started intent through AppUnderTest and idles briefly. The tests rely on the
 * NoticeMessageManager singleton and on AppUnderTest's queue of started activities; the sync test
 * reaches the page through the messages list.
 */
package com.rendavel.chat.notice

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.utils.PrivacyHelper
import com.obvalia.utils.storage.AppKeyValueStore
import org.robolectric.shadows.ShadowLooper
import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.comment.NoticeMessageManager
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.image.MemberInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import start.StartCommand.AppUnderTest
import java.time.Duration

/**
 * The comment and follow notices, opened on their route: a tapped follow notice is marked read and opens the follower's
 * profile. A follow notice from sync shows a notice row in the messages list, which opens this page listing it.
 */
@RunWith(RobolectricTestRunner::class)
class NoticeMessageComposeActivityTest {

    /**
     * Walks the view tree depth first and collects each view that is a Compose RootForTest,
     * including nested ones.
     */
    private fun roots(view: View): List<RootForTest> = (if (view is RootForTest) listOf(view) else emptyList<RootForTest>()) +
        (if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList())

    /**
     * Returns the node followed by all of its descendants, depth first.
     */
    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    /**
     * Builds a kNotice message with msgid 31 from peer uid 5 named Mia; the content object is
     * stored as a JSON string, as sync delivers it.
     */
    private fun notice(type: Int, content: JSONObject) = ChatMessage(ChatType.kNotice).parse(JSONObject().put("mtype", type)
        .put("msgid", 31).put("ct", 1_700_000_000L).put("content", content.toString())
        .put("peer_info", JSONObject().put("uid", 5).put("name", "Mia").put("cate", 1)))

    private fun open(): NoticeMessageComposeActivity {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ARouter.getInstance().build("/message/activity/notice").navigation(host)
        // Launched as the app launches it, so routes without a context start from this test's app.
        val activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity()) as NoticeMessageComposeActivity
        // The 200 ms of idle time lets the page compose and load its notices before a test reads
        // it.
        AppUnderTest.idleFor(Duration.ofMillis(200))
        return activity
    }

    @Test
    fun tappedFollowNoticeIsReadAndOpensTheProfile() {
        // A first opening sets the notice store up for the signed-in user, which reloads it from its file.
        open().finish()
        AppUnderTest.idleFor(Duration.ofMillis(100))
        val manager = NoticeMessageManager.getInstance()
        // Clearing the store first makes single() below see only the notice this test adds.
        manager.clearMessages()
        // Type 10008 is the follow notice type, the same mtype the sync test below delivers.
        val message = notice(10008, JSONObject().put("uid", 5).put("cate", 0).put("content", "started following you"))
        assertTrue(manager.addMessage(message, true))
        manager.resetVisibleCount()
        val activity = open()

        var row: SemanticsNode? = null
        // Polls up to 100 × 20 ms for a clickable node that has a child showing the notice text,
        // since the click sits on the row and the text on its child.
        for (i in 0 until 100) {
            row = roots(activity.window.decorView).flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }.firstOrNull { n ->
                n.config.getOrNull(SemanticsActions.OnClick) != null &&
                    n.children.any { c -> c.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "started following you" } }
            }
            if (row != null) break
            AppUnderTest.idleFor(Duration.ofMillis(20))
        }
        // Invokes the row's click action directly through semantics instead of sending a touch.
        row!!.config[SemanticsActions.OnClick].action!!.invoke()
        // single() also asserts that exactly one notice is visible, and that notice must now be
        // read locally.
        assertTrue((manager.getVisibleMessages().single() as ChatMessage).isMessageReadLocally())
        // Drains started activities until one carries "memberInfo"; first throws if the queue
        // empties without one.
        val profile = generateSequence { AppUnderTest.nextStartedActivity() }.first { it.hasExtra("memberInfo") }.getSerializableExtra("memberInfo") as MemberInfo
        assertEquals(5L, profile.uid())
    }

    @Test
    fun liveRoomCommentOpensTheRoomNamedAsText() = AppUnderTest.server().use {
        val activity = open()
        // The handler is called directly, with the live room id given as the string "123".
        activity.handleNoticeItemClick(activity, activity, notice(ChatMessageType.kDirectBroadcastingComment.value,
            JSONObject().put("lid", "123").put("content", "nice class")))
        // The room id arrives as the long 123, parsed from the string; -1 is only the default if
        // the extra is absent.
        assertEquals(123L, generateSequence { AppUnderTest.nextStartedActivity() }.first { it.hasExtra("room_id") }.getLongExtra("room_id", -1))
    }

    /**
     * Gathers every Text value from every semantics node in the activity's window.
     */
    private fun texts(activity: android.app.Activity) = roots(activity.window.decorView)
        .flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
        .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    @Test
    fun followNoticeFromSyncShowsARowThatOpensThePageListingIt() = AppUnderTest.server().use { api ->
        val content = JSONObject().put("uid", 5).put("cate", 0).put("content", "follows you now").toString()
        // The sync reply carries one follow notice (ctype 10001, mtype 10008) from uid 5, with its
        // content as a JSON string.
        api.reply("/klian/im/sync_msgs", JSONObject().put("ret", 0).put("ent", JSONObject().put("more", false)
            .put("msgs", org.json.JSONArray().put(JSONObject().put("ctype", 10001).put("mtype", 10008).put("msgid", 300)
                .put("ct", 1_700_000_300L).put("uid", 5).put("content", content).put("alert", "Mia follows you now")
                .put("peer_info", JSONObject().put("uid", 5).put("name", "Mia").put("cate", 1))))).toString())
        AccountImpl.getImpl().updateLoginState(false, 43, "", "t")
        // While the privacy policy is still pending, the test stores acceptance value 1 and calls
        // initDelayed itself, as the message list test does before syncing.
        if (PrivacyHelper.shouldShowPrivacyPolicy()) {
            AppKeyValueStore.putInt("junior_code_privacy_policy", 1)
            BaseApp.getInstance().initDelayed()
        }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ARouter.getInstance().build("/message/activity/list").navigation(host)
        val list = AppUnderTest.launch(AppUnderTest.nextStartedActivity())
        var row: View? = null
        // Polls up to 300 × 20 ms, about 6 seconds, for the notice row l1 to appear in the
        // messages list.
        for (i in 0 until 300) {
            row = list.findViewById<View>(com.rendavel.chat.R.id.l1)
            if (row != null) break
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        row!!.performClick()
        // The click on the row starts the notice page, launched through AppUnderTest like the
        // list.
        val page = AppUnderTest.launch(AppUnderTest.nextStartedActivity())
        assertTrue(page is NoticeMessageComposeActivity)
        for (i in 0 until 100) {
            if (texts(page).contains("follows you now")) break
            AppUnderTest.idleFor(Duration.ofMillis(20))
        }
        // On failure, the message lists every text the page showed.
        assertTrue(texts(page).toString(), texts(page).contains("follows you now"))
    }
}
