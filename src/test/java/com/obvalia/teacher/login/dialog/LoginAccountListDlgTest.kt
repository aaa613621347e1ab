/*
 * Opens the saved-accounts dialog three times on a bare Activity and records every OnAccountClick
 * event as "account/delete" or "cancel". Each round builds a new dialog and finds its views
 * through ShadowDialog.getLatestDialog(), so it always works on the newest one. The rounds cover a
 * click on d0, a click on a row's O and a click on a row's p, and each checks the events that
 * follow.
 */
package com.obvalia.teacher.login.dialog

import android.app.Activity
import android.widget.ListView
import com.obvalia.teacher.login.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The saved-accounts list of the teacher login: its backdrop closes it (DismissClickHolder), a row picks or removes its account. */
@RunWith(RobolectricTestRunner::class)
class LoginAccountListDlgTest {
    @Test
    fun backdropTapClosesAndRowTapPicksOrRemovesTheAccount() {
        // A plain Activity brought up through Robolectric's lifecycle gives the dialog a window to
        // attach to.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = ArrayList<String>()
        val click = object : LoginAccountListDlg.OnAccountClick {
            override fun onAccountClick(account: String, delete: Boolean) {
                // Putting the delete flag into the string lets one list show both which account
                // was chosen and whether it was a removal.
                events.add("$account/$delete")
            }

            override fun onAccountCancel() {
                events.add("cancel")
            }
        }
        LoginAccountListDlg.Builder().setAccountClick(click)
            .setPhoneNumbers(arrayListOf("13800001111")).build().showDlg(activity)
        // Showing the dialog posts work to the main looper, and it is drained before the dialog's
        // views are looked up.
        ShadowLooper.idleMainLooper()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<android.view.View>(R.id.d0)
            .performClick()
        // Clicking d0 gives a cancel and nothing else.
        assertEquals(listOf("cancel"), events)

        events.clear()
        LoginAccountListDlg.Builder().setAccountClick(click)
            .setPhoneNumbers(arrayListOf("13800001111")).build().showDlg(activity)
        ShadowLooper.idleMainLooper()
        val list = ShadowDialog.getLatestDialog().window!!.decorView.findViewById<ListView>(R.id.u)
        // The list is measured and laid out before the adapter is asked for row 0, which is then
        // built with no recycled view.
        list.measure(0, 0)
        list.layout(0, 0, 500, 500)
        val row = list.adapter.getView(0, null, list)
        row.findViewById<android.view.View>(R.id.O).performClick()
        // The pick is reported first with delete false, followed by a cancel.
        assertEquals(listOf("13800001111/false", "cancel"), events)

        // The row's close, worded, removes the account.
        events.clear()
        LoginAccountListDlg.Builder().setAccountClick(click)
            .setPhoneNumbers(arrayListOf("13800001111")).build().showDlg(activity)
        ShadowLooper.idleMainLooper()
        val close = ShadowDialog.getLatestDialog().window!!.decorView.findViewById<ListView>(R.id.u)
            .let { it.adapter.getView(0, null, it) }.findViewById<android.view.View>(R.id.p)
        assertEquals("Remove account", close.contentDescription.toString())
        close.performClick()
        // Only the first event is checked: a removal with delete true must come before anything
        // else the dialog reports.
        assertEquals("13800001111/true", events.first())
    }
}
