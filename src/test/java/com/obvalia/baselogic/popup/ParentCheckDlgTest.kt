/*
 * Tests both parent-gate checks through ParentCheckDlg's result callback. The default number check
 * shows three hint numerals naming the digits to tap on a pad. LongPressCheck passes once a button
 * is held long enough. Results collect in one list per test, 0 for a pass and 1 for closing, so
 * each test asserts the exact sequence.
 */
package com.obvalia.baselogic.popup

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.obvalia.baselogic.popup.dialog.ParentCheckDlg
import com.obvalia.baselogic.popup.dialog.parentcheck.LongPressCheck
import com.obvalia.talk.baselogic.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The parent gate: the number check passes on the digits its numerals name, either check closes with 1. */
@RunWith(RobolectricTestRunner::class)
class ParentCheckDlgTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val results = mutableListOf<Int>()
    /**
     * Each numeral's index plus one is the digit it names, so the list must stay in order.
     */
    private val numerals = listOf("壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖")

    /**
     * Pad keys are groups whose first child is the digit's TextView. Other children are skipped,
     * and a digit not found taps nothing.
     */
    private fun tapDigit(pad: FlexboxLayout, digit: Int) {
        for (i in 0 until pad.childCount) {
            val tv = (pad.getChildAt(i) as? ViewGroup)?.getChildAt(0) as? TextView ?: continue
            if (tv.text == digit.toString()) {
                tv.performClick()
                return
            }
        }
    }

    @Test
    fun numberCheckPassesOnTheNamedDigitsAndClosesWithOne() {
        ParentCheckDlg().show(activity, true) { results.add(it) }
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        val hints = dialog.findViewById<LinearLayout>(R.id.f0)
        val pad = dialog.findViewById<FlexboxLayout>(R.id.u)
        // Reads the three hint numerals and maps each to its digit.
        val digits = (0 until 3).map { numerals.indexOf((hints.getChildAt(it) as TextView).text.toString()) + 1 }

        // A wrong code leaves the gate closed and tells nobody.
        repeat(3) { tapDigit(pad, digits[0] % 9 + 1) }
        // Idling 400 ms runs any delayed work after the wrong code before the check.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        assertTrue(results.isEmpty())

        digits.forEach { tapDigit(pad, it) }
        // The right three digits pass at once with 0.
        assertEquals(listOf(0), results)

        ParentCheckDlg().show(activity, true) { results.add(it) }
        ShadowLooper.idleMainLooper()
        assertEquals("Close", ShadowDialog.getLatestDialog().findViewById<View>(R.id.l).contentDescription)
        // The close control reports 1, so the list becomes 0, 1.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.l).performClick()
        assertEquals(listOf(0, 1), results)
    }

    @Test
    fun longPressPassesAfterThreeHeldSecondsOnly() {
        ParentCheckDlg(LongPressCheck()).show(activity, false) { results.add(it) }
        ShadowLooper.idleMainLooper()
        val button = ShadowDialog.getLatestDialog().findViewById<View>(R.id.F0)
        val now = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // Down, held two seconds, then up: this is shorter than the three seconds needed, so
        // nothing is reported even after two more idle seconds.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0))
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(results.isEmpty())

        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // Held 3.5 s without release, the check passes while the finger is still down.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS)
        assertEquals(listOf(0), results)
    }
}
