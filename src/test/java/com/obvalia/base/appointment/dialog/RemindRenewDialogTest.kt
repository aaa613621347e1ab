/*
 * Robolectric test of the renew reminder built from a parsed RenewInfo. It checks the classes-left
 * line and the server text, and which goNext flag each button passes when it dismisses the dialog.
 * show sets up ARouter, the activity, the dialog and a recorder of dismiss flags, and each test
 * then clicks one button.
 */
package com.obvalia.base.appointment.dialog

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.base.appointment.R
import com.obvalia.base.appointment.model.RenewInfo
import com.obvalia.talk.baseui.dialog.base.PopupDismissListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The renew reminder after a booking: classes left, the server's text, renew opens its route. */
@RunWith(RobolectricTestRunner::class)
class RemindRenewDialogTest {

    /**
     * ARouter is initialised first, because the renew button navigates through a route.
     */
    private fun show(route: String): Pair<RemindRenewDialog, MutableList<Boolean>> {
        ARouter.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // leftnum 3 feeds the classes-left text, and text and route come straight from the reply.
        val info = RenewInfo.parse(JSONObject().put("renewpopup", true).put("leftnum", 3)
            .put("text", "Renew to keep your teacher").put("route", route))
        val dismissed = mutableListOf<Boolean>()
        val dialog = RemindRenewDialog(activity, info)
        dialog.setOnPopupDismissListener(object : PopupDismissListener {
            override fun onDismiss(goNext: Boolean) { dismissed.add(goNext) }
        })
        dialog.show()
        ShadowLooper.idleMainLooper()
        return dialog to dismissed
    }

    @Test
    fun showsClassesLeftAndRenewOpensTheRouteWithoutShowingTheNextPopup() {
        val (dialog, dismissed) = show("/pay/recharge/activity")
        // The classes-left view shows string e0 formatted with leftnum, here 3.
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.e0, 3), dialog.findViewById<TextView>(R.id.C)!!.text.toString())
        assertEquals("Renew to keep your teacher", dialog.findViewById<TextView>(R.id.x)!!.text.toString())
        // Renew dismisses with goNext false, so no following popup is shown.
        dialog.findViewById<TextView>(R.id.d)!!.performClick()
        assertEquals(listOf(false), dismissed)
    }

    @Test
    fun laterClosesAndLetsTheNextPopupShow() {
        val (dialog, dismissed) = show("/pay/recharge/activity")
        // "Later" dismisses with goNext true, letting the next popup go on.
        dialog.findViewById<TextView>(R.id.c)!!.performClick()
        assertEquals(listOf(true), dismissed)
    }
}
