/*
 * Drives the teacher login, register and register-info pages end to end. Each page is resolved
 * from its ARouter route, launched through AppUnderTest, and pointed by DispatchCenter at the
 * server from AppUnderTest.server(). Each test queues a canned reply per path, works the views,
 * then reads the JSON bodies the page sent. Some tests only assert that nothing was sent, after a
 * fixed idle. Others poll until a request, a callback or the page finishing shows up.
 */
package com.obvalia.teacher.login.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.baselogic.utils.AccountSavingUtil
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.teacher.login.R
import com.obvalia.teacher.login.view.InputPhoneNumberView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn
import java.time.Duration

/** The teacher login and register pages, opened by their routes. */
@RunWith(RobolectricTestRunner::class)
class LoginRegisterActivityTest {
    /**
     * Replaced in each setUp, so canned replies and recorded requests never leak from one test
     * into the next.
     */
    private lateinit var api: ApiStandIn

    @Before
    fun setUp() {
        api = AppUnderTest.server()
        // Passes the server's host as the only entry of the first host list, so every request the
        // pages make lands where requests() can see it.
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        // Resets the stored last-login type before each test, because the third-party test changes
        // it and the login page reads it when it opens.
        AccountImpl.getImpl().saveLastLoginType(0)
    }

    private fun open(path: String, vararg extras: Pair<String, String>): Activity {
        val postcard = ARouter.getInstance().build(path)
        // completion fills in the postcard's destination class from the route table; the Intent
        // then targets that class directly, so the page starts through AppUnderTest rather than
        // through ARouter navigation.
        LogisticsCenter.completion(postcard)
        val intent = Intent(RuntimeEnvironment.getApplication(), postcard.destination)
        // Extras are string pairs only; pages that need other extra types are launched with a
        // hand-built Intent.
        extras.forEach { intent.putExtra(it.first, it.second) }
        return AppUnderTest.launch(intent)
    }

    /**
     * Filters the full request log on every call, so it also sees requests sent after an earlier
     * call.
     */
    private fun sent(path: String) = api.requests().filter { it.path == path }

    /**
     * Returns the body of the newest request on path, parsed as JSON. Each of up to 300 rounds
     * idles the app for 20 ms and sleeps 10 ms of real time, so roughly three seconds of sleeping
     * pass before it gives up. Requests made off the main thread get that real time to arrive.
     */
    private fun waitFor(path: String): JSONObject {
        for (i in 0 until 300) {
            sent(path).lastOrNull()?.let { return JSONObject(it.body) }
            AppUnderTest.idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        // Reached only when no request on path turned up in all 300 rounds, which fails the test
        // with the path named.
        throw AssertionError("nothing sent to $path")
    }

    @Test
    fun loginNeedsTheAgreementThenSendsTheDigestedPasswordAndOpensTheMainPage() {
        api.reply("/klian/account/login", "{\"ret\":0,\"mid\":5,\"token\":\"tk\"}")
        val a = open("/teacher_login/login/login")
        a.findViewById<EditText>(R.id.etPhoneNumber).setText("13800000000")
        a.findViewById<EditText>(R.id.etPassword).setText("abc123")
        a.findViewById<View>(R.id.b).performClick()
        AppUnderTest.idleFor(Duration.ofMillis(300))
        // A 300 ms idle with no request recorded is taken as proof that clicking b alone does not
        // log in.
        assertTrue(sent("/klian/account/login").isEmpty())

        // Only after e has been clicked does the same click on b send the login request.
        a.findViewById<View>(R.id.e).performClick()
        a.findViewById<View>(R.id.b).performClick()
        val body = waitFor("/klian/account/login")
        assertEquals("13800000000", body.getString("phone"))
        // Only inequality with the typed text is asserted, so any transformed password passes.
        assertFalse("abc123" == body.getString("pw"))
        assertNotNull(AppUnderTest.nextStartedActivity())
        // The uid has to come from the reply's "mid" of 5, and the account is expected to be
        // marked as no longer a guest.
        assertEquals(5L, AccountImpl.getImpl().uid)
        assertFalse(AccountImpl.getImpl().isGuest)
    }

    @Test
    fun aWeChatSignInSendsTheOpenIdAndMarksWeChatAsTheLastLoginOnTheLoginPage() {
        api.reply("/klian/account/thirdparty", "{\"ret\":0,\"mid\":6,\"token\":\"tk\"}")
        var ok = false
        // The callback only flips ok. The request body is checked first, and the success flag is
        // polled for separately below.
        AccountHelper.getAccountTask().thirdPartyLogin(2, null, "open-1", "access-1") { success, _, _, _ -> ok = success }
        val body = waitFor("/klian/account/thirdparty")
        assertEquals(2, body.getInt("opentype"))
        assertEquals("open-1", body.getString("openid"))
        assertEquals("access-1", body.getString("access_token"))
        // The same 300-round budget as waitFor, cut short as soon as the callback has reported
        // success.
        for (i in 0 until 300) if (!ok) { AppUnderTest.idleFor(Duration.ofMillis(20)); Thread.sleep(10) }
        assertTrue(ok)
        // The page is opened only after the login reported success, so the visibility checks see
        // the last-login state that call left behind.
        val a = open("/teacher_login/login/login")
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.U).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.N).visibility)
    }

    @Test
    fun registerAsksForARegisterCodeAndOpensTheCodeStep() {
        api.reply("/klian/base/account/vcode/get", "{\"ret\":0,\"ent\":{}}")
        val a = open("/teacher_login/register")
        // the label shows the code the input starts with, as setCountryCode writes it
        val phoneInput = a.findViewById<InputPhoneNumberView>(R.id.phone_input)
        // The label is built from whatever countryCode the input holds rather than a fixed code,
        // so the check holds for any default.
        assertEquals("+" + phoneInput.countryCode, a.findViewById<TextView>(R.id.tvCountryCode).text.toString())
        a.findViewById<EditText>(R.id.etPhoneNumber).setText("13800000000")
        a.findViewById<View>(R.id.cb_agreement).performClick()
        // The next page is asserted right after the click; the code request is polled for
        // afterwards, so the test does not require the page start to wait for the request.
        a.findViewById<View>(R.id.btn_next).performClick()
        val next = AppUnderTest.nextStartedActivity()!!
        assertEquals(InputVerifyCodeActivity::class.java.name, next.component!!.className)
        assertEquals("13800000000", next.getStringExtra("phone"))
        assertEquals("13800000000", waitFor("/klian/base/account/vcode/get").getString("phone"))
    }

    @Test
    fun registerInfoNeedsAGenderThenRegistersTheVerifiedPhoneWithTheTypedFields() {
        // A channel whose builds skip the avatar step.
        val app = RuntimeEnvironment.getApplication()
        // Robolectric's mutable package info is changed before the page is launched, because the
        // page reads the channel metadata when it opens.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            android.os.Bundle().apply { putString("CHANNEL", "huawei") }
        api.reply("/klian/account/register", "{\"ret\":0,\"mid\":8,\"token\":\"tk\"}")
        // These three extras are expected back in the register body: "phone" as phone,
        // "countryCode" 86 as area and "VerificationCode" 2468 as code.
        val a = open("/teacher_login/input/registerinfo",
            "phone" to "13800000000", "countryCode" to "86", "VerificationCode" to "2468")
        // the birthday row (it opens the date picker) and the inviter field say what they take
        assertTrue(a.findViewById<TextView>(R.id.f).hint.isNotEmpty())
        assertTrue(a.findViewById<EditText>(R.id.et_inviter).hint.isNotEmpty())
        a.findViewById<EditText>(R.id.et_nickname).setText("Ann")
        a.findViewById<EditText>(R.id.et_password).setText("abc12345")
        a.findViewById<View>(R.id.d).performClick()
        AppUnderTest.idleFor(Duration.ofMillis(300))
        // As on the login page, 300 ms of idling with nothing sent shows that clicking d before L
        // registers nothing.
        assertTrue(sent("/klian/account/register").isEmpty())

        a.findViewById<View>(R.id.L).performClick()
        a.findViewById<View>(R.id.d).performClick()
        val body = waitFor("/klian/account/register")
        assertEquals("13800000000", body.getString("phone"))
        assertEquals("86", body.getString("area"))
        assertEquals("2468", body.getString("code"))
        assertEquals("Ann", body.getString("name"))
        // The clicked L must turn into gender 1 in the register body.
        assertEquals(1, body.getInt("gender"))
        // After the request is sent, the page is polled until it finishes, and it must set
        // RESULT_OK for its caller.
        for (i in 0 until 300) if (!a.isFinishing) { AppUnderTest.idleFor(Duration.ofMillis(20)); Thread.sleep(10) }
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }

    @Test
    fun aSpaceTypedInsideThePasswordIsDroppedAndTypingGoesOnWhereTheCursorWas() {
        val a = open("/teacher_login/login/login")
        val password = a.findViewById<EditText>(R.id.etPassword)
        password.setText("abcd")
        // Cursor at 2, between "ab" and "cd". If the space were kept the text would be "ab cd"
        // with the cursor at 3, and the "x" would give "ab xcd". The expected "abxcd" shows the
        // space was dropped and the cursor left at 2.
        password.setSelection(2)
        password.text.insert(password.selectionStart, " ")
        password.text.insert(password.selectionStart, "x")
        assertEquals("abxcd", password.text.toString())
    }

    @Test
    fun aPasswordTypedOverTheSavedOneIsSentDigested() {
        api.reply("/klian/account/login", "{\"ret\":0,\"mid\":5,\"token\":\"tk\"}")
        // Stores a saved account before the page opens, so the page fills the password box from it
        // at start.
        AccountSavingUtil.getInstance().addAccount("86", "13800000000", "saved-digest")
        val a = open("/teacher_login/login/login")
        val password = a.findViewById<EditText>(R.id.etPassword)
        assertEquals("saved-digest", password.text.toString())
        // Replacing the whole text is what separates a typed password from the saved value that
        // was already in the box.
        password.setText("new123")
        a.findViewById<View>(R.id.e).performClick()
        a.findViewById<View>(R.id.b).performClick()
        // The sent value only has to differ from the newly typed text; which transformation the
        // page applies is not checked.
        assertFalse("new123" == waitFor("/klian/account/login").getString("pw"))
    }
}
