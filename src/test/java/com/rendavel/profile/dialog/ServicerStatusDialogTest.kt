/*
 * Shows the status dialog for member 5 over a bare activity, checks that its window holds the view
 * R, then clicks the view f and expects the dialog dismissed; the main looper is idled after each
 * step so posted work runs.
 */
package com.rendavel.profile.dialog

import android.app.Activity
import android.view.View
import com.obvalia.account.image.MemberInfo
import com.rendavel.profile.R
import com.rendavel.profile.domain.ServicerProfile
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The teacher-status dialog shows the status flag and closes from its backdrop. */
@RunWith(RobolectricTestRunner::class)
class ServicerStatusDialogTest {
    @Test
    fun showsTheFlagAndClosesOnTap() {
        // setup() takes the plain Activity through create, start and resume, so the dialog has a
        // running window to attach to.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ServicerStatusDialog(activity, ServicerProfile(MemberInfo(5))).show()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog.window!!.decorView.findViewById<View>(R.id.R))
        dialog.window!!.decorView.findViewById<View>(R.id.f).performClick()
        // Without this idle, a dismissal posted to the main looper would not have run before
        // isShowing is read.
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
    }
}
