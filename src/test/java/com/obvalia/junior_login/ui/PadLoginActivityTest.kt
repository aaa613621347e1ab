/*
 * Opens the pad login activity through its ARouter path with an authCode extra and checks the
 * three outcomes of the auth-code login reply. An accepted code saves the account and opens the
 * customer main screen, an account that needs a phone opens the phone-binding screen, and a
 * refusal shows the server's message in a toast. Each test sets the reply for the authcode login
 * path before launching, because the request goes out with no further input after the launch.
 * setUp routes DispatchCenter to the server and resets the login state, and tearDown closes the
 * server.
 */
package com.obvalia.junior_login.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.network.hostswitcher.DispatchCenter
import com.rendavel.main.customer.CustomerMainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import start.StartCommand.AppUnderTest

/** The pad login (/login/junior/enter/pad) signing in with a picture-book app's auth code (BaseLoginActivity). */
@RunWith(RobolectricTestRunner::class)
class PadLoginActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, which tearDown
     * closes.
     */
    private val api = AppUnderTest.server()

    @Before
    fun setUp() {
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(true, 0, "", "")
    }

    @After
    fun tearDown() = api.close()

    /**
     * Resolves the route to its activity class with LogisticsCenter.completion, then launches that
     * class directly with the code in the authCode extra.
     */
    private fun openWithAuthCode(code: String): Activity {
        val card = ARouter.getInstance().build("/login/junior/enter/pad")
        LogisticsCenter.completion(card)
        return AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), card.destination).putExtra("authCode", code))
    }

    /**
     * Gives up after 200 rounds of about 20 ms without failing, so the caller's assertion reports
     * the miss.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
    }

    /**
     * Returns the latest toast's text, or, when that is null or empty, the first TextView found
     * depth-first in the toast's own view.
     */
    private fun toastText(): String? {
        fun find(v: View?): String? = when (v) {
            is android.widget.TextView -> v.text.toString()
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return ShadowToast.getTextOfLatestToast()?.takeIf { it.isNotEmpty() } ?: find(ShadowToast.getLatestToast()?.view)
    }

    @Test
    fun anAcceptedAuthCodeSignsInAndOpensTheMainScreen() {
        api.reply("/klian/base/account/authcode/login", """{"ret":0,"mid":21,"pw":"p","token":"tk","isneedbindphone":false}""")
        openWithAuthCode("code-1")
        val next = AppUnderTest.nextStartedActivity()
        // With isneedbindphone false, the reply leads straight to CustomerMainActivity.
        assertEquals(CustomerMainActivity::class.java.name, next.component!!.className)
        // single also fails if the login request was sent more than once.
        assertEquals("code-1", JSONObject(api.requests().single { it.path == "/klian/base/account/authcode/login" }.body).getString("authcode"))
        // The mid 21 from the reply is stored as the uid.
        assertEquals(21L, AccountImpl.getImpl().uid)
        assertFalse(AccountImpl.getImpl().isGuest)
    }

    @Test
    fun anAuthCodeAccountWithoutAPhoneOpensThePhoneBinding() {
        api.reply("/klian/base/account/authcode/login", """{"ret":0,"mid":22,"pw":"p","token":"tk","isneedbindphone":true}""")
        openWithAuthCode("code-3")
        val next = AppUnderTest.nextStartedActivity()
        assertEquals(com.obvalia.teacher.settings.ModifyPhoneNumberActivity::class.java.name, next.component!!.className)
        // The binding screen receives reading_login true; because the default is false, a missing
        // extra fails this check.
        assertEquals(true, next.getBooleanExtra("reading_login", false))
    }

    @Test
    fun aRefusedAuthCodeShowsTheServersMessage() {
        api.reply("/klian/base/account/authcode/login", """{"ret":-3,"msg":"code expired"}""")
        openWithAuthCode("code-2")
        // A refusal shows only as a toast, so the test polls until the toast appears.
        waitFor { toastText() == "code expired" }
        assertEquals("code expired", toastText())
        // The uid is still 0, so the refused login saved nothing.
        assertEquals(0L, AccountImpl.getImpl().uid)
    }
}
