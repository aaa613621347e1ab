/*
 * Checks NormDialogueDialog made through its builder. build fills in the title, content and both
 * button texts, counts confirm clicks and dismissals, and then runs extra builder calls from the
 * test. The tests read texts and visibility from the shown dialog, click its buttons and check
 * which click closes it.
 */
package com.obvalia.talk.baseui.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.obvalia.talk.baselogic.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NormDialogueDialogTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and both
     * counters start at 0.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private var confirmed = 0
    private var dismissed = 0

    private fun build(block: NormDialogueDialog.Builder.() -> Unit): NormDialogueDialog =
        NormDialogueDialog.build(activity, { dismissed++ }) {
            setTitle("Title").setContent("Body").setCancelContent("No").setNormalContent("Yes")
            setNormalListener { confirmed++ }
            // block runs last, so its calls can override the defaults set above.
            block()
        }

    @Test
    fun showsItsTextsAndTheConfirmButtonLeavesClosingToItsListener() {
        val dialog = build {}
        val window = ShadowDialog.getLatestDialog()
        assertTrue(window.isShowing)
        assertEquals("Title", dialog.findViewById<TextView>(R.id.E1)!!.text.toString())
        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.D1)!!.visibility)
        assertEquals("Body", dialog.findViewById<TextView>(R.id.C1)!!.text.toString())

        dialog.findViewById<TextView>(R.id.B1)!!.performClick()
        assertEquals(1, confirmed)
        // A confirm click runs the listener once but leaves the dialog open, so closing is left to
        // that listener.
        assertTrue(window.isShowing)
    }

    @Test
    fun cancelWithoutAListenerCloses() {
        val dialog = build {}
        dialog.findViewById<TextView>(R.id.A1)!!.performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The dismiss callback given to build runs once when cancel closes the dialog.
        assertEquals(1, dismissed)
    }

    @Test
    fun hiddenCancelAndX() {
        val dialog = build { hideCancelButton().hideX() }
        assertEquals(View.GONE, dialog.findViewById<TextView>(R.id.A1)!!.visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.o)!!.visibility)
    }
}
