/*
 * Launches the activity behind the /login/junior/enter route and checks that the string R.string.k
 * appears among the texts of its Compose content. root finds the RootForTest view in the window's
 * view tree, and all flattens its unmerged semantics tree. The test then gathers both plain and
 * editable text from every node. The server from AppUnderTest stays open for the launch and is
 * closed by use afterwards.
 */
package com.obvalia.junior_login.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import start.StartCommand

/** The junior login (/login/junior/enter) opens on the verify-code login with its phone field. */
@RunWith(RobolectricTestRunner::class)
class PhoneLoginActivityTest {

    /**
     * Searches the view tree depth-first and returns the first view that is a RootForTest, or null
     * when there is none.
     */
    private fun root(view: View): RootForTest? = when (view) {
        is RootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { root(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Returns the node itself followed by all of its descendants in pre-order.
     */
    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    @Test
    fun opensOnTheVerifyCodeLoginWithThePhoneField() {
        StartCommand.AppUnderTest.server().use {
            val card = ARouter.getInstance().build("/login/junior/enter")
            LogisticsCenter.completion(card)
            val activity = StartCommand.AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), card.destination))
            ShadowLooper.idleMainLooper()
            val hint = activity.getString(com.obvalia.junior_login.R.string.k)
            // In the unmerged tree each node keeps its own properties. Text is a list per node,
            // and EditableText adds what a field currently holds.
            val texts = all(root(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)
                .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text) }
            // Using the collected texts as the failure message shows what was found when the
            // string is missing.
            assertTrue(texts.toString(), hint in texts)
        }
    }
}
