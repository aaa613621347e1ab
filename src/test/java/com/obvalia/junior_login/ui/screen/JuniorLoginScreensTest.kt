/*
 * Composes the junior login screens directly in a bare ComponentActivity and drives them through
 * Compose semantics. nodes flattens the semantics tree after letting frames run, click fires the
 * clickable node that shows a given text, and toastText reads the latest toast. A proxy
 * DestinationsNavigator records the first argument of each navigate call in navigated, so tests
 * see where a screen would go without a nav host. The tests cover input checks that toast and send
 * nothing, the agreement tick and its saved state, the register dialog, and a code checked with
 * the server before navigation.
 */
package com.obvalia.junior_login.ui.screen

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import com.obvalia.junior_login.R
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import start.StartCommand.AppUnderTest
import java.time.Duration
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.account.entity.KVerifyCodeType
import com.ramcosta.composedestinations.spec.Direction
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

/** The junior login's Compose screens, each composed as its nav graph composes it. */
@RunWith(RobolectricTestRunner::class)
class JuniorLoginScreensTest {
    /**
     * Holds the first argument of each navigate call, in order; an empty list means the screen did
     * not navigate.
     */
    private val navigated = ArrayList<Any?>()
    /**
     * The proxy answers every DestinationsNavigator method: navigate calls are recorded, methods
     * returning a primitive boolean get false, and all others get null.
     */
    private val navigator = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DestinationsNavigator::class.java)) { _, m, args ->
        if (m.name == "navigate") navigated.add(args?.firstOrNull())
        if (m.returnType == Boolean::class.javaPrimitiveType) false else null
    } as DestinationsNavigator

    private fun root(view: View): RootForTest? = when (view) {
        is RootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { root(view.getChildAt(it)) }
        else -> null
    }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    /**
     * Runs pending main-looper work and 50 ms of frames, so a state change is composed before the
     * tree is read. It then returns every node of the unmerged semantics tree in pre-order.
     */
    private fun ComponentActivity.nodes(): List<SemanticsNode> {
        ShadowLooper.idleMainLooper(); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)) // frames for recomposition
        return all(root(window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)
    }

    private fun ComponentActivity.hasText(text: String) =
        nodes().any { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }

    /**
     * Picks the last node in pre-order that has OnClick and shows the text in its subtree, which
     * is the innermost one when clickable nodes nest. It fires that node and lets the screen
     * recompose, and it throws if nothing matches.
     */
    private fun ComponentActivity.click(text: String) {
        nodes().last { n -> n.config.getOrNull(SemanticsActions.OnClick) != null &&
            all(n).any { c -> c.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } } }
            .config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper(); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)) // frames for recomposition
    }

    // the app's toasts show their text in a view of their own
    private fun toastText(): String? {
        // Searches the toast's view depth-first for its first TextView.
        fun find(v: View?): String? = when (v) {
            is android.widget.TextView -> v.text.toString()
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return ShadowToast.getTextOfLatestToast()?.takeIf { it.isNotEmpty() } ?: find(ShadowToast.getLatestToast()?.view)
    }

    @Test
    fun passwordLoginWithoutAPhoneAsksForItAndSendsNothing() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { LoginByPasswordScreen(navigator) }
        // Tapping R.string.u with no phone entered should toast R.string.k and leave navigated
        // empty.
        activity.click(activity.getString(R.string.u))
        assertEquals(activity.getString(R.string.k), toastText())
        assertTrue(navigated.isEmpty())

        // The agreement's tick says what it is, and a tap ticks it.
        fun tick() = activity.nodes().single { n -> n.config.getOrNull(SemanticsProperties.ToggleableState) != null &&
            all(n).any { c -> c.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains("Agree") } }
        // tick is looked up again each time because recomposition can replace the node. It must
        // match exactly one toggleable node whose subtree has a content description containing
        // Agree.
        assertEquals(ToggleableState.Off, tick().config[SemanticsProperties.ToggleableState])
        // Firing OnClick directly moves the state from Off to On.
        tick().config[SemanticsActions.OnClick].action!!.invoke()
        assertEquals(ToggleableState.On, tick().config[SemanticsProperties.ToggleableState])
    }

    @Test
    fun registerCodeScreenShowsItsTitle() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { RegisterInputVCodeScreen(navigator, false, "86", "13800000000", false, "", 0L) }
        // Lets the first frames run so the title view exists before it is looked up.
        activity.nodes()
        // The title is read as a TextView by its view id, not through semantics.
        assertEquals(activity.getString(R.string.p),
            activity.findViewById<android.widget.TextView>(R.id.tv_login_title).text.toString())
    }

    @Test
    fun registerChecksThePhoneThenAsksForTheProtocolBeforeAnyRequest() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { RegisterScreen(navigator, false) }
        // With the phone field still empty, tapping R.string.n only toasts R.string.P.
        activity.click(activity.getString(R.string.n))
        assertEquals(activity.getString(R.string.P), toastText())

        // The first node with SetText is taken as the phone field and is filled through that
        // action.
        activity.nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("13800000000"))
        activity.click(activity.getString(R.string.n))
        // A valid phone brings up a dialog whose R.id.h view shows R.string.d. Because navigated
        // stays empty, nothing past the dialog ran.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.d), dialog.findViewById<android.widget.TextView>(R.id.h).text.toString())
        assertTrue(navigated.isEmpty())
    }

    @Test
    fun registerKeepsTheTickedAgreementWhenShownAgain() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Toggling shown takes the screen out of composition and puts it back.
        val shown = mutableStateOf(true)
        // As the nav host does: the screen leaves when another is opened and comes back with its saved state.
        activity.setContent {
            // The holder keeps the screen's saveable state under the key register while the screen
            // is out of composition.
            val holder = rememberSaveableStateHolder()
            if (shown.value) holder.SaveableStateProvider("register") { RegisterScreen(navigator, false) }
        }
        // This screen has exactly one toggleable node, so no filter on the content description is
        // needed.
        fun tick() = activity.nodes().single { n -> n.config.getOrNull(SemanticsProperties.ToggleableState) != null }
        tick().config[SemanticsActions.OnClick].action!!.invoke()
        assertEquals(ToggleableState.On, tick().config[SemanticsProperties.ToggleableState])

        shown.value = false
        // Composes once with the screen removed, so its state is saved before it is shown again.
        activity.nodes()
        shown.value = true
        assertEquals(ToggleableState.On, tick().config[SemanticsProperties.ToggleableState])
    }

    @Test
    fun aCheckedResetCodeGoesOnToSetThePassword() {
        // The server lasts only for this test through use. DispatchCenter is pointed at it first
        // so the code check reaches it.
        AppUnderTest.server().use { api ->
            DispatchCenter.init(org.robolectric.RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
            // A successful check whose ext carries vtype kResetPassword.
            api.reply("/klian/account/vcode/check", """{"ret":0,"ent":{"ok":true},"ext":{"vtype":"kResetPassword"}}""")
            val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            activity.setContent {
                PasswordInputVerifyCodeScreen(navigator, false, "13800000000", "86", false, "", 0L, KVerifyCodeType.kResetPassword)
            }
            // Tapping R.string.v before any code is entered toasts R.string.o.
            activity.click(activity.getString(R.string.v))
            assertEquals(activity.getString(R.string.o), toastText())

            activity.nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }
                .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("1234"))
            activity.click(activity.getString(R.string.v))
            // Waits up to 200 rounds of about 20 ms for the navigate call, because it only follows
            // the server reply.
            for (i in 0 until 200) if (navigated.isEmpty()) { Thread.sleep(20); AppUnderTest.idleFor(Duration.ofMillis(20)) }
            // The single navigation target is a Direction whose route carries the entered code
            // 1234.
            assertTrue((navigated.single() as Direction).route.contains("1234"))
            assertTrue(api.requests().single { it.path == "/klian/account/vcode/check" }.body.contains("\"code\":\"1234\""))
        }
    }
}
