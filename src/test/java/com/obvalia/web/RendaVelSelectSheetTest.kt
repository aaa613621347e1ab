/*
 * Shows a RendaVelSelectSheet with an empty title and two items, then checks what the dialog's
 * views show and what the listener receives.
 */
package com.obvalia.web

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class RendaVelSelectSheetTest {

    @Test
    fun showsTheItemsWithoutTitleAndReportsTheTappedTag() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val picked = ArrayList<Int>()
        val items = arrayListOf(RendaVelSelectSheet.Item(1, "Camera"), RendaVelSelectSheet.Item(2, "Photo"))
        // The empty title is what leaves the title view gone below.
        RendaVelSelectSheet(activity, "", items, object : RendaVelSelectSheet.OnRendaVelSelectSheetSelectedListener {
            override fun onEditItemSelected(tag: Int) {
                picked.add(tag)
            }
        }).show()
        // Running the main looper lets the show finish before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog()
        val root = dialog.window!!.decorView
        assertEquals(View.GONE, root.findViewById<View>(R.id.tvTitle).visibility)
        val rows = root.findViewById<LinearLayout>(R.id.vgActionContainer)
        assertEquals(2, rows.childCount)
        assertEquals("Photo", rows.getChildAt(1).findViewById<TextView>(R.id.tvItem).text.toString())
        // The last row hides its divider.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById<View>(R.id.dividerLine).visibility)

        rows.getChildAt(1).performClick()
        // Tapping Photo reports its tag, 2, and closes the sheet.
        assertEquals(listOf(2), picked)
        assertEquals(false, dialog.isShowing)
    }
}
