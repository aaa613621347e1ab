/*
 * Registers a route handler that records its kid parameter, then parses a RenewInfo whose route is
 * /test/renew/7. It builds OrderRemindRenewDialog on a bare activity and, after idling, reads the
 * latest dialog's N2 text. A click on its g view must open the route once with kid "7" and close
 * the dialog.
 */
package cn.obvalia.junior.afterclass.dialog

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import cn.obvalia.junior.afterclass.R
import com.obvalia.base.appointment.model.RenewInfo
import com.obvalia.log.Param
import com.obvalia.router.Route
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OrderRemindRenewDialogTest {

    @Test
    fun showsTheRenewTextAndOpensItsRoute() {
        val opened = mutableListOf<String>()
        // The :kid segment captures the 7 from the info's route string.
        Route.instance().register("/test/renew/:kid", object : Route.Handler() {
            override fun handle(activity: Activity, param: Param): Boolean {
                opened.add(param.getString("kid"))
                return true
            }
        })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val info = RenewInfo.parse(JSONObject("""{"renewpopup":true,"leftnum":2,"text":"2 lessons left","route":"/test/renew/7"}"""))

        // No show call follows; the test expects the constructor alone to bring the dialog up.
        OrderRemindRenewDialog(activity, info)
        // Idles the main looper so any work queued by the constructor has run before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("2 lessons left", dialog.requireViewById<TextView>(R.id.N2).text.toString())

        dialog.requireViewById<View>(R.id.g).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one route opening, with the captured kid.
        assertEquals(listOf("7"), opened)
        assertFalse(dialog.isShowing)
    }
}
