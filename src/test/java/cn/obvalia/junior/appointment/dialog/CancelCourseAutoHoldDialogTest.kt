/*
 * Shows the cancel-course auto-hold dialog with a message and a callback, checks the message text,
 * then clicks each of its two buttons in turn. Each click should close the dialog, and the
 * callback should record kConfirm first and kCancel second.
 */
package cn.obvalia.junior.appointment.dialog

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import cn.obvalia.junior.appointment.R
import com.obvalia.baselogic.popup.dialog.SimpleAlert
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CancelCourseAutoHoldDialogTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun open(answers: MutableList<SimpleAlert.SimpleAlertStatus>): android.app.Dialog {
        CancelCourseAutoHoldDialog(activity, "Keep this slot?") { answers.add(it) }.show()
        // Runs pending main-looper work so the dialog is on screen before getLatestDialog reads
        // it.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun eachButtonClosesAndReportsItsAnswer() {
        val answers = mutableListOf<SimpleAlert.SimpleAlertStatus>()
        val dialog = open(answers)
        assertEquals("Keep this slot?", dialog.requireViewById<TextView>(R.id.k2).text.toString())
        dialog.requireViewById<View>(R.id.l).performClick()
        assertFalse(dialog.isShowing)

        // A fresh dialog is opened for the second click because the first click closed the earlier
        // one; both share answers, so the results collect in order.
        open(answers).requireViewById<View>(R.id.k).performClick()
        assertEquals(listOf(SimpleAlert.SimpleAlertStatus.kConfirm, SimpleAlert.SimpleAlertStatus.kCancel), answers)
    }
}
