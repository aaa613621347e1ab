package com.obvalia.course.create.list

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.obvalia.pay.coupon.MyCouponActivityTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StartCommand.AppUnderTest
import java.time.Duration

/** My created courses in Compose, opened by its route: the server's courses listed with the count in the title. */
@RunWith(RobolectricTestRunner::class)
class MyCreatedCourseComposeActivityTest {
    /**
     * Depth-first over the view tree. A view that is itself a Compose root contributes itself, and
     * a ViewGroup adds the roots found under each child, so nested Compose hosts are all found. A
     * plain leaf view yields an empty list.
     */
    private fun roots(view: View): List<RootForTest> = (if (view is RootForTest) listOf(view) else emptyList<RootForTest>()) +
        (if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList())

    /**
     * Pre-order list of the node followed by all its descendants.
     */
    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    @Test
    fun listsTheTeachersCourses() {
        val api = MyCouponActivityTest.serverAndSignIn()
        api.reply("/klian/ugc/curriculum/get", "{\"ret\":0,\"ent\":{\"items\":[{\"id\":7,\"title\":\"Speaking club\",\"owner\":5,"
                + "\"price\":900}],\"more\":false},\"ext\":{}}")
        val screen = MyCouponActivityTest.open("/course/activity/my/created/compose")
        // This is a lambda rather than a value, so each call re-reads the current screen. Nodes
        // without a Text property add nothing.
        val texts = {
            roots(screen.window.decorView).flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
                .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        }
        // Up to 100 rounds, each idling the app for 50 ms and sleeping 20 ms of real time, which
        // is about 7 seconds at most. The loop ends as soon as the title appears, and the assert
        // after it reports a timeout.
        for (i in 0 until 100) {
            if (texts().contains("Speaking club")) break
            AppUnderTest.idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue(texts().contains("Speaking club"))
        // The request body is parsed as JSON and must hold owner 5. The call to first throws if no
        // /curriculum/get request was sent at all.
        assertEquals(5L, JSONObject(api.requests().first { it.path.endsWith("/curriculum/get") }.body).getLong("owner"))
    }
}
