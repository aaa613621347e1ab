package com.obvalia.teacher.login.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.teacher.login.R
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
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn
import java.time.Duration

/** The teacher login and register pages, opened by their routes. */
@RunWith(RobolectricTestRunner::class)
class LoginRegisterActivityTest {
    private lateinit var api: ApiStandIn

    @Before
    fun setUp() {
        api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().saveLastLoginType(0)
    }

    private fun open(path: String): Activity {
        val postcard = ARouter.getInstance().build(path)
        LogisticsCenter.completion(postcard)
        return AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), postcard.destination))
    }

    private fun sent(path: String) = api.requests().filter { it.path == path }

    private fun waitFor(path: String): JSONObject {
        for (i in 0 until 300) {
            sent(path).lastOrNull()?.let { return JSONObject(it.body) }
            AppUnderTest.idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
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
        assertTrue(sent("/klian/account/login").isEmpty())

        a.findViewById<View>(R.id.e).performClick()
        a.findViewById<View>(R.id.b).performClick()
        val body = waitFor("/klian/account/login")
        assertEquals("13800000000", body.getString("phone"))
        assertFalse("abc123" == body.getString("pw"))
        assertNotNull(AppUnderTest.nextStartedActivity())
        assertEquals(5L, AccountImpl.getImpl().uid)
        assertFalse(AccountImpl.getImpl().isGuest)
    }

    @Test
    fun aWeChatSignInSendsTheOpenIdAndMarksWeChatAsTheLastLoginOnTheLoginPage() {
        api.reply("/klian/account/thirdparty", "{\"ret\":0,\"mid\":6,\"token\":\"tk\"}")
        var ok = false
        AccountHelper.getAccountTask().thirdPartyLogin(2, null, "open-1", "access-1") { success, _, _, _ -> ok = success }
        val body = waitFor("/klian/account/thirdparty")
        assertEquals(2, body.getInt("opentype"))
        assertEquals("open-1", body.getString("openid"))
        assertEquals("access-1", body.getString("access_token"))
        for (i in 0 until 300) if (!ok) { AppUnderTest.idleFor(Duration.ofMillis(20)); Thread.sleep(10) }
        assertTrue(ok)
        val a = open("/teacher_login/login/login")
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.U).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.N).visibility)
    }

    @Test
    fun registerAsksForARegisterCodeAndOpensTheCodeStep() {
        api.reply("/klian/base/account/vcode/get", "{\"ret\":0,\"ent\":{}}")
        val a = open("/teacher_login/register")
        a.findViewById<EditText>(R.id.etPhoneNumber).setText("13800000000")
        a.findViewById<View>(R.id.cb_agreement).performClick()
        a.findViewById<View>(R.id.btn_next).performClick()
        val next = AppUnderTest.nextStartedActivity()!!
        assertEquals(InputVerifyCodeActivity::class.java.name, next.component!!.className)
        assertEquals("13800000000", next.getStringExtra("phone"))
        assertEquals("13800000000", waitFor("/klian/base/account/vcode/get").getString("phone"))
    }
}
