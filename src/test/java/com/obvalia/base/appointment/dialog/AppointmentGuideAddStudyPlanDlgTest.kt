/*
 * Robolectric test of the dialog shown after a single booking. It checks that the dialog shows the
 * booked time, a line built from the teacher's name, and the same time one week later, and that
 * the "not now" view dismisses with goNext true.
 */
package com.obvalia.base.appointment.dialog

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.obvalia.account.image.MemberInfo
import com.obvalia.base.appointment.R
import com.obvalia.talk.baseui.dialog.base.PopupDismissListener
import com.obvalia.utils.TimeUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** After a single booking: offer the same time one week later as a fixed class. */
@RunWith(RobolectricTestRunner::class)
class AppointmentGuideAddStudyPlanDlgTest {

    @Test
    fun offersTheSameTimeNextWeekWithTheTeacherAndNotNowCloses() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The stamp is in seconds, and the expected next-week text is derived from it below.
        val stamp = 1_700_000_000L
        val dialog = AppointmentGuideAddStudyPlanDlg(activity, null, "Tue 19:00", stamp,
            MemberInfo(7L, "Ms Lee", "", "", 1), 42L)
        val dismissed = mutableListOf<Boolean>()
        // Records each goNext flag the dialog passes when it is dismissed.
        dialog.setOnPopupDismissListener(object : PopupDismissListener {
            override fun onDismiss(goNext: Boolean) { dismissed.add(goNext) }
        })
        dialog.show()
        ShadowLooper.idleMainLooper()

        assertEquals("Tue 19:00", dialog.findViewById<TextView>(R.id.E)!!.text.toString())
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.e, "Ms Lee"), dialog.findViewById<TextView>(R.id.w)!!.text.toString())
        // One week is 604,800 seconds, so the expected text formats (1,700,000,000 + 604,800) ×
        // 1000 ms with the dialog's pattern.
        assertEquals(TimeUtil.formatTime((stamp + 7 * 24 * 60 * 60) * 1000, "MM-dd (E) HH:mm"),
            dialog.findViewById<TextView>(R.id.v)!!.text.toString())

        dialog.findViewById<TextView>(R.id.e)!!.performClick()
        // Exactly one dismissal, and it lets the next step go on.
        assertEquals(listOf(true), dismissed)
    }
}
