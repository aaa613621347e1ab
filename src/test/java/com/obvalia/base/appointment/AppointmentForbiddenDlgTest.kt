/*
 * Robolectric test of the booking-restriction dialog in a real FragmentActivity. It checks that
 * the dialog shows the given message and that confirming reports "never show" only while the box
 * is ticked. showAndConfirm builds a fresh activity and dialog on each call, so the two runs share
 * only the counter they return.
 */
package com.obvalia.base.appointment

import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.obvalia.base.appointment.dialog.AppointmentForbiddenDlg
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The booking-restriction notice: "don't show again" counts only when its box is ticked. */
@RunWith(RobolectricTestRunner::class)
class AppointmentForbiddenDlgTest {

    /**
     * Returns how many times the dialog's callback ran, 0 or 1 here, after one confirm with the
     * checkbox set to ticked.
     */
    private fun showAndConfirm(ticked: Boolean): Int {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var neverShow = 0
        val dialog = AppointmentForbiddenDlg(activity, "Booking is paused now", "paused") { neverShow++ }
        dialog.show()
        // Lets the posted show work run, so the dialog's views exist before findViewById.
        ShadowLooper.idleMainLooper()
        val text = dialog.findViewById<TextView>(R.id.w)!!.text.toString()
        assertTrue(text.contains("Booking is paused now"))
        // The box is set directly before the click, because the dialog reads its state when
        // confirm is pressed.
        dialog.findViewById<CheckBox>(R.id.o)!!.isChecked = ticked
        dialog.findViewById<TextView>(R.id.d)!!.performClick()
        ShadowLooper.idleMainLooper()
        return neverShow
    }

    @Test
    fun confirmingReportsNeverShowOnlyWhenTicked() {
        // Ticked gives one callback and unticked gives none.
        assertEquals(1, showAndConfirm(true))
        assertEquals(0, showAndConfirm(false))
    }
}
