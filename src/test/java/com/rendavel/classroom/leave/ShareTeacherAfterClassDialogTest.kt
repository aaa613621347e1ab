/*
 * Shows the after-class share dialog through its static show method and checks that the title is
 * rendered and the star view is hidden when the flag is false. The test idles the main looper
 * before reading views from the latest dialog's decor view.
 */
package com.rendavel.classroom.leave

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.rendavel.classroom.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The after-class share dialog (its ShareTitleHolder, ShareImageHolder and ShareButtonHolder) shows its title and star as asked. */
@RunWith(RobolectricTestRunner::class)
class ShareTeacherAfterClassDialogTest {
    @Test
    fun showsTitleAndHidesStarWhenNotAsked() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The arguments are the title, an empty string, false for the star flag, and null.
        ShareTeacherAfterClassDialog.show(activity, "Great class", "", false, null)
        ShadowLooper.idleMainLooper()
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals("Great class", root.findViewById<TextView>(R.id.text_title).text.toString())
        // Passing false must make R.id.view_star GONE.
        assertEquals(View.GONE, root.findViewById<View>(R.id.view_star).visibility)
    }
}
