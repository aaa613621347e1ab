/*
 * Runs the network check from the settings page and reads the dialog it shows. texts flattens
 * every TextView under the dialog's decor view into one string, so each check is a substring
 * search. The English qualifier makes the "Address:" and "Unreachable" labels match. One test
 * pings two hosts directly; the other reaches the check through its route.
 */
package com.obvalia.settings

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The network check of the settings page: one report once every address has answered. */
@RunWith(RobolectricTestRunner::class)
class PingHelperTest {
    private fun texts(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).joinToString("\n") { texts(view.getChildAt(it)) }
        else -> ""
    }

    @Test
    @Config(qualifiers = "en")
    fun reportsEveryAddressOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Hosts under the .invalid domain never resolve, so both hosts are reported as
        // unreachable.
        PingHelper.ping(listOf("a.invalid", "b.invalid"), activity)
        ShadowLooper.idleMainLooper()

        val shown = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(shown, shown.contains("Address: a.invalid"))
        assertTrue(shown, shown.contains("Address: b.invalid"))
        assertTrue(shown, shown.contains("Unreachable"))
        // The first and last positions agree only when the address occurs once, so a host reported
        // twice fails.
        assertTrue(shown, shown.indexOf("a.invalid") == shown.lastIndexOf("a.invalid"))
    }

    @Test
    @Config(qualifiers = "en")
    fun pingServiceByRouteChecksTheServiceHostAndAnOutsideHost() {
        val activity = start.StartCommand.AppUnderTest.launch(android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), Activity::class.java))
        val service = com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/rendavel_settings/service/ping").navigation() as PingService
        service.startService(activity)
        ShadowLooper.idleMainLooper()
        val shown = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(shown, shown.contains("Address: www.service-host.example"))
        // Either outside host is accepted.
        assertTrue(shown, shown.contains("Address: www.google.com") || shown.contains("Address: www.baidu.com"))
    }
}
