/*
 * Sets up the network, account, routes and toasts by hand, then opens the report page through its
 * route with user id 77. It checks that an empty reason sends nothing, and that a reason goes to
 * the user-report endpoint and not the lesson one before the page finishes.
 */
package com.obvalia.report.view

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.Account
import com.obvalia.account.AccountImpl
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.report.R
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.datastore.IDataStoreOwner
import com.rendavel.main.customer.RouteTables
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

/** "/report/activity/illegality" hosts the report form (ReportIllegalityFragment); a user id reports the user, else the lesson. */
@RunWith(RobolectricTestRunner::class)
class ReportIllegalityActivityTest {

    @Test
    fun anEmptyReasonSendsNothingAndAGivenUserIsReportedWithTheReason() {
        val api = ApiStandIn()
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        IDataStoreOwner.setApplication(app)
        Account.getInstance()
        // The test runs signed in as account 5.
        AccountImpl.getImpl().updateLoginState(false, 5L, "", "t")
        // Routes are registered before ARouter.init, as the navigation below needs them.
        RouteTables.register()
        ARouter.init(app)
        RendavelToastUtils.init(app)
        val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        ARouter.getInstance().build("/report/activity/illegality").withLong("uId", 77L).navigation(host)
        // navigation() only records a started intent, which is then built into the real activity
        // with Robolectric.
        val intent = start.StartCommand.AppUnderTest.nextStartedActivity()
        val page = Robolectric.buildActivity(ReportIllegalityActivity::class.java, intent).setup().get() as FragmentActivity
        ShadowLooper.idleMainLooper()

        page.findViewById<View>(R.id.btnReport).performClick()
        // With the reason empty, no report request is made.
        assertTrue(api.requests().none { it.path.endsWith("/user/report") })

        // The reply is set before the real send, so the request gets an ok answer.
        api.reply("/klian/base/doorkeeper/user/report", "{\"ret\":0}")
        page.findViewById<EditText>(R.id.etReason).setText("rude words")
        page.findViewById<View>(R.id.btnReport).performClick()
        // Polls up to 200 times, draining the main looper and sleeping 20 ms between checks, until
        // the page finishes after the reply.
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (page.isFinishing) break
            Thread.sleep(20)
        }
        val sent = JSONObject(api.requests().last { it.path == "/klian/base/doorkeeper/user/report" }.body)
        // The userid comes from the route's uId extra, and the reason is the typed text.
        assertEquals(77L, sent.getLong("userid"))
        assertEquals("rude words", sent.getString("reason"))
        assertTrue(page.isFinishing)
        // Because a user id was given, the lesson-report endpoint is never called.
        assertFalse(api.requests().any { it.path.endsWith("/ugc/live/user/report") })
        api.close()
    }
}
