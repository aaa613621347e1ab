/*
 * Drives the saved-account dialog twice under Robolectric, once for each tap target, and records
 * every listener callback as a string so that one final assertion checks their order. Each pass
 * shows a fresh dialog, builds row 0 straight from the list adapter, and clicks either the phone
 * text or the close icon.
 */
package com.obvalia.login.dialog

import android.app.Activity
import android.view.View
import android.widget.ListView
import com.obvalia.login.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The saved-account list laid over the login screen: a row or its close button reports the number and closes the list. */
@RunWith(RobolectricTestRunner::class)
class LoginAccountListDlgTest {
    @Test
    fun aRowPicksTheNumberAndItsCloseButtonAsksToForgetIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = ArrayList<String>()
        val listener = object : LoginAccountListDlg.AccountClickListener {
            override fun onAccountClick(account: String, fromCloseButton: Boolean) {
                events.add("$account/$fromCloseButton")
            }

            override fun onDismiss() {
                events.add("dismiss")
            }
        }
        // When close is false the test taps the number text, and when it is true it taps the close
        // icon. Either way the listener gets the number with that flag, and the dialog's view has
        // to leave the window.
        for (close in listOf(false, true)) {
            val dlg = LoginAccountListDlg.showAccountList(activity, arrayListOf("13800001111"), listener)
            val list = dlg.findViewById<ListView>(R.id.lisPhone)
            val row = list.adapter.getView(0, null, list)
            assertEquals("Close", row.findViewById<View>(R.id.imvClose).contentDescription)
            row.findViewById<View>(if (close) R.id.imvClose else R.id.tvPhoneNumber).performClick()
            assertNull(activity.window.decorView.findViewById<View>(R.id.view_login_account_list_dlg))
        }
        // The expected list has no "dismiss" entry, so closing the list through a row must not
        // call onDismiss.
        assertEquals(listOf("13800001111/false", "13800001111/true"), events)
    }
}
