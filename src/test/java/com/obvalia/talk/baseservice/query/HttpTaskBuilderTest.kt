/*
 * Runs HttpTaskBuilder requests against the TestApi server and compares how many reached it. setUp
 * wires the app context, the data store and DispatchCenter to the server's host, and scripts a ret
 * 0 reply for the check path. send builds and executes a login-checked request, then pumps the
 * main looper until its listener fires or the wait runs out. sent counts the server's requests for
 * the path, so each test compares the count before and after.
 */
package com.obvalia.talk.baseservice.query

import android.app.Application
import android.os.SystemClock
import androidx.activity.ComponentActivity
import cn.cydevex.ui.widget.XCProgressHUD
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.network.HttpTask
import com.obvalia.network.TestApi
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.datastore.IDataStoreOwner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** A request built with setCheckLogin(true) goes out only for a signed-in user. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpTaskBuilderTest {
    private val api = TestApi.get()
    private val path = "/kidapi/kidstudentother/international/check"

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        IDataStoreOwner.setApplication(app)
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        AccountHelper.getAccount()
        // The reply is keyed with "/klian" in front of the builder's path, while sent matches only
        // the path's ending, so the prefix does not change the count.
        api.reply("/klian$path", "{\"ret\":0,\"ent\":{\"useinternational\":true}}")
    }

    private fun sent() = api.requests().count { it.path.endsWith(path) }

    private fun send(waitMs: Long): List<HttpTask> {
        val finished = mutableListOf<HttpTask>()
        HttpTaskBuilder(path).setCheckLogin(true).addParam("stuid", 7)
            .setListener { finished.add(it) }.execute()
        // The loop stops at the first finished callback or after waitMs of wall time. It idles the
        // main looper every 10 ms so that listener posts run.
        val end = System.currentTimeMillis() + waitMs
        while (finished.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            SystemClock.sleep(10)
        }
        return finished
    }

    @Test
    fun guestSendsNothingAndSignedInUserSends() {
        val before = sent()
        // With the guest state set here, send waits its full 500 ms and returns empty, and the
        // server count stays at its earlier value.
        AccountImpl.getImpl().updateLoginState(true, 0, null, null)
        assertTrue(send(500).isEmpty())
        assertEquals(before, sent())

        AccountImpl.getImpl().updateLoginState(false, 7, "p", "t")
        // The 10 s wait leaves room for a real round trip to the TestApi server before finished[0]
        // is read.
        val finished = send(10000)
        assertTrue(finished[0].result.success)
        assertTrue(sent() > before) // the app's own start-up may ask too once a user signs in
    }

    @Test
    fun guestRequestLeavesNoLoadingShown() {
        AccountImpl.getImpl().updateLoginState(true, 0, null, null)
        // A set-up activity is the lifecycle owner, so any loading HUD would have a window to show
        // in.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        HttpTaskBuilder(path).setCheckLogin(true).setLifecycleOwner(activity)
            .setLoadingOptions(true, false).execute()
        // One idle of the main looper runs posted work before the HUD check on the same activity.
        ShadowLooper.idleMainLooper()
        assertFalse(XCProgressHUD.isShowing(activity))
    }
}
