/*
 * Exercises PopupManager's app-wide queue of pop-ups keyed by an integer type, shown one at a time
 * over a homepage activity that BackgroundObserver tracks as the front screen. Each pop-up is a
 * lambda that records its name and keeps the dismiss callback it receives. Calling that callback
 * is how a test closes the current pop-up and lets the manager show the next. Tests that push
 * first register the observer and give the manager the homepage through init.
 */
package com.obvalia.baselogic

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.obvalia.baselogic.popup.popuplist.OnDialogDismiss
import com.obvalia.baselogic.popup.popuplist.PopupManager
import com.obvalia.talk.baseui.utils.BackgroundObserver
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PopupQueueTest {

    /**
     * Names in the order the manager actually showed them.
     */
    private val shown = mutableListOf<String>()
    /**
     * Dismiss callback of the most recently shown pop-up; calling its onDismiss closes that
     * pop-up.
     */
    private var lastDismiss: OnDialogDismiss? = null

    private fun popup(name: String): (Activity, OnDialogDismiss?) -> Unit = { _, dismiss ->
        shown.add(name)
        lastDismiss = dismiss
    }

    private fun homepage(): FragmentActivity {
        // Registering before setup lets the observer see this activity come to the front, as
        // observerKnowsTheActivityInFront checks.
        BackgroundObserver.getInstance().register(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        PopupManager.instance().init(activity, activity)
        return activity
    }

    // the queue is one per app and outlives a test whose screens were never destroyed
    @Before
    @After
    fun tearDown() {
        // Clearing both before and after means a test neither inherits nor leaves queued or
        // blocked pop-ups.
        PopupManager.instance().clear()
    }

    @Test
    fun observerKnowsTheActivityInFront() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        BackgroundObserver.getInstance().register(RuntimeEnvironment.getApplication())
        controller.setup()
        assertSame(controller.get(), BackgroundObserver.getInstance().currentActivity)
        controller.pause()
        // Once paused, the activity no longer counts as in front, so the observer reports none.
        assertNull(BackgroundObserver.getInstance().currentActivity)
    }

    @Test
    fun popupsShowOneAtATimeInTypeOrder() {
        homepage()
        val manager = PopupManager.instance()
        manager.push(5, popup("five"))
        manager.push(3, popup("three"))
        manager.push(1, popup("one"))
        // The first push showed at once; the others wait, lowest type first.
        assertEquals(listOf("five"), shown)
        // Two dismissals: the first shows "one" (type 1) and the second shows "three" (type 3).
        // Pushed as five, three, one, they are shown as five, one, three.
        lastDismiss!!.onDismiss()
        lastDismiss!!.onDismiss()
        assertEquals(listOf("five", "one", "three"), shown)
    }

    @Test
    fun blockedTypeIsDroppedUntilItsPopupIsDismissed() {
        homepage()
        val manager = PopupManager.instance()
        // The third argument, true, blocks type 2 while "first" is open, so "second" is dropped
        // rather than queued. onDismiss(2) lifts the block, and "third" then shows at once.
        manager.push(2, popup("first"), true)
        manager.push(2, popup("second"))
        lastDismiss!!.onDismiss(2)
        manager.push(2, popup("third"))
        assertEquals(listOf("first", "third"), shown)
    }

    @Test
    fun homepageOnlyPopupWaitsWhileAnotherPageIsInFront() {
        BackgroundObserver.getInstance().register(RuntimeEnvironment.getApplication())
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        PopupManager.instance().init(home.get(), home.get())
        home.pause()
        val other = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // The leading true marks a homepage-only pop-up; with another page in front, it stays
        // queued instead of showing.
        PopupManager.instance().push(true, 1, popup("home"))
        assertEquals(emptyList<String>(), shown)

        // Back on the homepage, its resume pops the queue (as RendaVelBaseActivity.onResume does).
        other.pause()
        home.resume()
        // With the homepage current again, pop() shows the queued homepage pop-up.
        PopupManager.instance().pop()
        assertEquals(listOf("home"), shown)
    }
}
