/*
 * Routes to the notice editor with dialog id 42 and a draft, then locates the Compose publish
 * button through the semantics tree. It invokes the button's click action, confirms the dialog
 * that follows, and waits for the activity to finish. Exactly one add request must have been sent,
 * carrying the dialog id and the draft text. roots and all together turn the window's view tree
 * into a flat list of semantics nodes that can be searched by text.
 */
package com.rendavel.chat.groupannouncement

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.network.hostswitcher.DispatchCenter
import com.rendavel.chat.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import start.StartCommand.AppUnderTest
import java.time.Duration

/** A new group notice, opened on its route with a draft: its GroupAnnouncementCreateFragment's publish, once confirmed, sends the draft for that group and closes. */
@RunWith(RobolectricTestRunner::class)
class GroupAnnouncementCreateActivityTest {
    private val addPath = "/klian/imapi/im/group/announcement/add"

    /**
     * Collects every view in the tree that is a Compose root, depth-first, including the given
     * view itself when it is one.
     */
    private fun roots(view: View): List<RootForTest> = (if (view is RootForTest) listOf(view) else emptyList<RootForTest>()) +
        (if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList())

    /**
     * The node followed by all its descendants in preorder.
     */
    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    @Test
    fun confirmedPublishSendsTheDraftAndCloses() {
        AppUnderTest.server().use { api ->
            DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
            AccountImpl.getImpl().updateLoginState(false, 7L, "", "token")
            // The reply echoes the draft's content back with ret 0.
            api.reply(addPath, "{\"ret\":0,\"ent\":{\"announcement\":{\"content\":\"Meeting moved to Friday evening\"}}}")
            val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            ARouter.getInstance().build("/message/activity/group/announcement/create")
                .withLong("dialogId", 42L).withString("draftContent", "Meeting moved to Friday evening").navigation(host)
            val activity = Robolectric.buildActivity(GroupAnnouncementCreateActivity::class.java,
                AppUnderTest.nextStartedActivity()).setup().get()
            // 200 ms of looper time lets the Compose content compose before its semantics are
            // read.
            AppUnderTest.idleFor(Duration.ofMillis(200))

            val publish = activity.getString(R.string.K)
            // The first clickable node whose own text, or a direct child's text, equals the
            // publish label. In the unmerged tree a button's label can sit on a child node, which
            // is why children are checked.
            val node = roots(activity.window.decorView).flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }.first { n ->
                n.config.getOrNull(SemanticsActions.OnClick) != null &&
                    (listOf(n) + n.children).any { c -> c.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == publish } }
            }
            // The click action is invoked directly, with no touch event dispatched.
            node.config[SemanticsActions.OnClick].action!!.invoke()
            AppUnderTest.idleFor(Duration.ofMillis(50))
            // Publishing first shows a confirmation dialog, and nothing is sent until its confirm
            // button is pressed.
            ShadowDialog.getLatestDialog().findViewById<View>(com.obvalia.utils.R.id.sd_alert_confirm).performClick()
            // Polls up to 200 rounds of 50 ms idling plus a 20 ms sleep, stopping once the
            // activity is finishing.
            for (i in 0 until 200) {
                AppUnderTest.idleFor(Duration.ofMillis(50))
                if (activity.isFinishing) break
                Thread.sleep(20)
            }
            assertTrue(activity.isFinishing)
            // single throws unless exactly one request went to the add path.
            val sent = JSONObject(api.requests().single { it.path == addPath }.body)
            assertEquals(42L, sent.getLong("dialogid"))
            assertEquals("Meeting moved to Friday evening", sent.getString("content"))
        }
    }
}
