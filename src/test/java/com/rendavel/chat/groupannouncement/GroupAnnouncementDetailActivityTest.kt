/*
 * Routes to the notice detail screen with a notice and its writer passed as serializable extras,
 * so no server reply is involved. It then reads every text in the window's Compose semantics tree
 * and checks that both the writer's name and the notice's text are present. The screen must still
 * be open afterwards.
 */
package com.rendavel.chat.groupannouncement

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.chat.groupannouncement.model.GroupAnnouncement
import com.rendavel.chat.groupannouncement.model.GroupAnnouncementUser
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import start.StartCommand.AppUnderTest
import java.time.Duration

/** A group notice opened on its route shows, in its GroupAnnouncementDetailFragment, its text under its writer's name. */
@RunWith(RobolectricTestRunner::class)
class GroupAnnouncementDetailActivityTest {
    /**
     * Every Compose root view in the tree, found depth-first.
     */
    private fun roots(view: View): List<RootForTest> = (if (view is RootForTest) listOf(view) else emptyList<RootForTest>()) +
        (if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList())

    /**
     * The node and all its descendants, in preorder.
     */
    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    @Test
    fun showsTheNoticeAndItsWriter() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The notice (id 3, dialog 42, uid 9) and the user (uid 9, "Mia") share uid 9, matching
        // the writer to the notice.
        ARouter.getInstance().build("/message/activity/group/announcement/detail")
            .withSerializable("announcement", GroupAnnouncement(id = 3, dialogid = 42, uid = 9, content = "Bring your books"))
            .withSerializable("user", GroupAnnouncementUser(9, "Mia", "")).navigation(host)
        val activity = Robolectric.buildActivity(GroupAnnouncementDetailActivity::class.java,
            AppUnderTest.nextStartedActivity()).setup().get()
        AppUnderTest.idleFor(Duration.ofMillis(200))

        // Each node's Text property can hold several strings, and all of them are flattened into
        // one list.
        val texts = roots(activity.window.decorView).flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
            .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        assertTrue(texts.containsAll(listOf("Mia", "Bring your books")))
        // With both extras present the screen stays open.
        assertFalse(activity.isFinishing)
    }
}
