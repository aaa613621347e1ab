/*
 * Opens the time sheet with a start time in seconds and a listener that counts startSelectTime
 * calls and records each onTimeSelected value. The label shows formatTime of the seconds times
 * 1000, and updateTime replaces it. Closing reports the current time, or 0 once the time has been
 * cleared.
 */
package cn.obvalia.junior.appointment.selectteacher.widget

import android.app.Activity
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.cydevex.util.GeneralTimeUtil
import cn.obvalia.junior.appointment.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PopUpTimeSelectSheetTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * picks and asked are shared by every sheet opened in the test, so results collect across both
     * opens.
     */
    private val picks = mutableListOf<Long>()
    private var asked = 0
    private val listener = object : PopUpTimeSelectSheet.OnPopupTimeSelected {
        override fun startSelectTime() { asked++ }
        override fun onTimeSelected(startTime: Long) { picks.add(startTime) }
    }

    private fun open(startSeconds: Long): Pair<PopUpTimeSelectSheet, android.app.Dialog> {
        // The teacher list opens it under its time tab, with the start time it already holds.
        val sheet = PopUpTimeSelectSheet(activity, 0, Gravity.START, 20, startSeconds, FrameLayout(activity), listener)
        sheet.show()
        shadowOf(Looper.getMainLooper()).idle()
        return sheet to ShadowDialog.getLatestDialog()
    }

    @Test
    fun showsTheTimeAndHandsBackTheChosenOrClearedOne() {
        val (sheet, dialog) = open(1_700_000_000L)
        val time = dialog.requireViewById<TextView>(R.id.O1)
        // The sheet takes seconds, so 1_700_000_000 is compared with formatTime of
        // 1_700_000_000_000 in milliseconds.
        assertEquals(GeneralTimeUtil.formatTime(1_700_000_000_000L), time.text.toString())
        time.performClick()
        assertEquals(1, asked)
        // Moves the time 3600 seconds forward, and this value, not the opening one, is what the
        // later click reports.
        sheet.updateTime(1_700_003_600L)
        assertEquals(GeneralTimeUtil.formatTime(1_700_003_600_000L), time.text.toString())
        dialog.requireViewById<View>(R.id.F1).performClick()
        assertFalse(dialog.isShowing)

        // Clearing only blanks the label; the confirm button then reports no time.
        val (_, second) = open(1_700_000_000L)
        second.requireViewById<View>(R.id.D1).performClick()
        assertEquals("", second.requireViewById<TextView>(R.id.O1).text.toString())
        second.requireViewById<View>(R.id.F1).performClick()
        // Two picks in order: 1_700_003_600 from the first sheet after updateTime, and 0 from the
        // cleared second sheet.
        assertEquals(listOf(1_700_003_600L, 0L), picks)
    }
}
