/*
 * Opens the notice list for a dialog id and checks three things: the list request carries that id,
 * a missing id closes the screen, and the replied notices are shown. open builds the launch intent
 * from the route itself rather than navigating, so the dialog id can be left out. textsAfterAFrame
 * forces a measure and layout before reading Compose texts, so list items filled by a reply become
 * visible to the semantics tree.
 */
package com.rendavel.chat.groupannouncement

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn
import java.time.Duration

/**
 * The group's announcements, opened by its route with the group's dialog id: its GroupAnnouncementListFragment asks the
 * server for that group's notices and lists them.
 */
@RunWith(RobolectricTestRunner::class)
class GroupAnnouncementListActivityTest {
    private val listPath = "/klian/imapi/im/group/announcement/list"

    /**
     * Builds the route's postcard and adds dialogId only when it is given.
     * LogisticsCenter.completion resolves the destination class. The intent is then made from that
     * class and the postcard's extras, and the activity is built directly from it.
     */
    private fun open(dialogId: Long?): GroupAnnouncementListActivity {
        val app = RuntimeEnvironment.getApplication()
        val card = ARouter.getInstance().build("/message/activity/group/announcement/list")
        if (dialogId != null) card.withLong("dialogId", dialogId)
        LogisticsCenter.completion(card)
        val intent = Intent(app, card.destination).putExtras(card.extras)
        return Robolectric.buildActivity(GroupAnnouncementListActivity::class.java, intent).setup().get()
    }

    @Test
    fun listOfTheGroupIsRequested() {
        val api = ApiStandIn()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        api.reply(listPath, "{\"ret\":0,\"ent\":{\"items\":[],\"more\":false}}")

        // Polls up to 200 rounds, idling the main looper, until a list request has been recorded.
        val activity = open(77L)
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (api.requests().any { it.path == listPath }) break
            Thread.sleep(20)
        }
        val sent = JSONObject(api.requests().first { it.path == listPath }.body)
        // The request's dialogid matches the id passed in, 77.
        assertEquals(77L, sent.getLong("dialogid"))
        assertTrue(!activity.isFinishing)
        api.close()
    }

    @Test
    fun missingDialogIdClosesTheScreen() {
        // Without a dialogId extra the activity is already finishing once setup returns.
        assertTrue(open(null).isFinishing)
    }

    /**
     * Returns the Compose roots as plain Views so they can be asked for a layout; textsAfterAFrame
     * casts them back to RootForTest.
     */
    private fun roots(view: View): List<View> = (if (view is RootForTest) listOf(view) else emptyList()) +
        (if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList())

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    /**
     * The texts shown after a frame: a phone's next frame draws, and Compose measures what changed (the list the reply
     * filled) as it draws; these runs draw nothing, so the Compose views are asked for a layout, as that measure.
     */
    private fun textsAfterAFrame(activity: Activity): List<String> {
        val decor = activity.window.decorView
        // requestLayout marks each Compose root so the following measure does not skip it.
        roots(decor).forEach { it.requestLayout() }
        // The decor is measured and laid out at exactly its current size, so only the changed
        // content is measured again.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(decor.height, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, decor.width, decor.height)
        AppUnderTest.idleFor(Duration.ofMillis(50))
        // The window's views are walked again after the layout and idling, then the text of every
        // semantics node is flattened.
        return roots(activity.window.decorView).map { it as RootForTest }
            .flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
            .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
    }

    @Test
    fun theRepliedAnnouncementsAreListed() = AppUnderTest.server().use { api ->
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        // Two notices for dialog 77 by uid 9, with the users list in ext naming uid 9 "Bo".
        api.reply(listPath, """{"ret":0,"ent":{"more":false,"items":[{"id":1,"dialogid":77,"uid":9,"content":"Club moves to Friday",
            "ct":1700000000,"ut":1700000000},{"id":2,"dialogid":77,"uid":9,"content":"Bring a book","ct":1700000100,
            "ut":1700000100}]},"ext":{"users":[{"uid":9,"name":"Bo"}]}}""")
        val activity = open(77L)
        var shown = emptyList<String>()
        // Up to 100 forced frames, 20 ms apart, until both notice texts are shown.
        for (i in 0 until 100) {
            shown = textsAfterAFrame(activity)
            if (shown.containsAll(listOf("Club moves to Friday", "Bring a book"))) break
            Thread.sleep(20)
        }
        // The shown texts become the failure message, so a missing entry is visible in the report.
        assertTrue(shown.toString(), shown.containsAll(listOf("Club moves to Friday", "Bring a book")))
    }
}
