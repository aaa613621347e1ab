package com.obvalia.login.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.network.hostswitcher.DispatchCenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn
import java.time.Duration

/** The guide page's register button opens /login/register, which asks the server for a register code. */
@RunWith(RobolectricTestRunner::class)
class GuideRegisterTest {
    private val path = "/klian/base/account/vcode/get"

    /**
     * Polls up to 300 rounds for at least count requests to path and returns the body of the
     * count-th one; count 2 reads sent[1]. On timeout it throws an AssertionError naming the path.
     */
    private fun waitForRequest(api: ApiStandIn, count: Int): JSONObject {
        for (i in 0 until 300) {
            val sent = api.requests().filter { it.path == path }
            if (sent.size >= count) return JSONObject(sent[count - 1].body)
            AppUnderTest.idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        throw AssertionError("nothing sent to $path")
    }

    @Test
    fun aBadNumberSendsNothingARefusalShowsTheServersWordsAndAFinishedCodeStepClosesTheRegisterPage() {
        AppUnderTest.server().use { api ->
            DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
            val route = ARouter.getInstance().build("/login/register")
            LogisticsCenter.completion(route)
            val page = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), route.destination))
            val phone = page.findViewById<EditText>(com.obvalia.teacher.login.R.id.etPhoneNumber)
            val next = page.findViewById<View>(com.obvalia.login.R.id.bnNext)
            // The agreement is accepted first, so only the short number "12" can explain why
            // nothing is sent.
            page.findViewById<View>(com.obvalia.login.R.id.radioPrivacyPolicy).performClick()
            phone.setText("12")
            next.performClick()
            AppUnderTest.idleFor(Duration.ofMillis(300))
            assertTrue(api.requests().none { it.path == path })

            // ret -1 is a refusal, and its msg is the text the page must show.
            api.reply(path, "{\"ret\":-1,\"msg\":\"too many codes\"}")
            phone.setText("13800000000")
            next.performClick()
            waitForRequest(api, 1)
            // Idles until the toast shows the server's words, up to 300 rounds.
            for (i in 0 until 300) if (ShadowToast.getTextOfLatestToast() != "too many codes") { AppUnderTest.idleFor(Duration.ofMillis(20)); Thread.sleep(10) }
            assertEquals("too many codes", ShadowToast.getTextOfLatestToast())
            // A refusal opens no next page.
            assertNull(AppUnderTest.nextStartedActivity())

            // A country picked in the region list (request 1000) is the area the next request sends.
            shadowOf(page).callOnActivityResult(1000, android.app.Activity.RESULT_OK, Intent().putExtra("CountryCode", "852"))
            next.performClick()
            // The second request carries area 852 from the country result.
            assertEquals("852", waitForRequest(api, 2).getString("area"))

            // The code step reporting success (request 28) closes the register page with RESULT_OK.
            shadowOf(page).callOnActivityResult(28, android.app.Activity.RESULT_OK, null)
            // The result from the code step finishes the page at once, with no idling.
            assertTrue(page.isFinishing)
            assertEquals(android.app.Activity.RESULT_OK, shadowOf(page).resultCode)
        }
    }

    @Test
    fun theGuideRegisterButtonOpensRegisterWhichNeedsTheAgreementThenAsksForTheCode() {
        AppUnderTest.server().use { api ->
            DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
            // Sets the login state to true with id 0 and null strings before the guide page opens.
            AccountImpl.getImpl().updateLoginState(true, 0, null, null)
            api.reply("/klian/base/account/vcode/get", "{\"ret\":0,\"ent\":{}}")
            val guidePath = ARouter.getInstance().build("/main/guide")
            LogisticsCenter.completion(guidePath)
            val guide = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), guidePath.destination))
            guide.findViewById<View>(core.main.res.R.id.btn_register).performClick()
            val opened = AppUnderTest.nextStartedActivity()!!
            assertEquals(RegisterActivity::class.java.name, opened.component!!.className)

            val page = AppUnderTest.launch(opened)
            page.findViewById<EditText>(com.obvalia.teacher.login.R.id.etPhoneNumber).setText("13800000000")
            page.findViewById<View>(com.obvalia.login.R.id.bnNext).performClick()
            AppUnderTest.idleFor(Duration.ofMillis(300))
            // A valid number without the agreement still sends no code request.
            assertTrue(api.requests().none { it.path == "/klian/base/account/vcode/get" })

            page.findViewById<View>(com.obvalia.login.R.id.radioPrivacyPolicy).performClick()
            page.findViewById<View>(com.obvalia.login.R.id.bnNext).performClick()
            var body: JSONObject? = null
            // Keeps the latest vcode request body, polling up to 300 rounds.
            for (i in 0 until 300) {
                api.requests().lastOrNull { it.path == "/klian/base/account/vcode/get" }?.let { body = JSONObject(it.body) }
                if (body != null) break
                AppUnderTest.idleFor(Duration.ofMillis(20))
                Thread.sleep(10)
            }
            assertEquals("13800000000", body!!.getString("phone"))
            // With no country picked, area is 86.
            assertEquals("86", body!!.getString("area"))
            // After the code request succeeds, the code page is started with the phone as an
            // extra.
            val next = AppUnderTest.nextStartedActivity()!!
            assertEquals(com.obvalia.teacher.login.activity.InputVerifyCodeActivity::class.java.name, next.component!!.className)
            assertEquals("13800000000", next.getStringExtra("phone"))
        }
    }

    @Test
    fun theCopysCodeStepHandsAVerifiedRegisterCodeToTheRegisterInfoPage() {
        AppUnderTest.server().use { api ->
            DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
            // The check reply with ok true lets the code step go on.
            api.reply("/klian/account/vcode/check", "{\"ret\":0,\"ent\":{\"ok\":true}}")
            // code carries the area "86", and VerifyCodeType 1 picks the register path of the code
            // page.
            val page = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), InputVerifyCodeActivity::class.java)
                .putExtra("phone", "13800000000").putExtra("code", "86").putExtra("VerifyCodeType", 1))
            page.findViewById<EditText>(com.obvalia.login.R.id.etVerifyCode).setText("2468")
            page.findViewById<View>(com.obvalia.login.R.id.bnNext).performClick()
            var next: Intent? = null
            // Polls up to 300 rounds for the page's next started Intent.
            for (i in 0 until 300) {
                next = AppUnderTest.nextStartedActivity()
                if (next != null) break
                AppUnderTest.idleFor(Duration.ofMillis(20))
                Thread.sleep(10)
            }
            assertEquals(com.obvalia.teacher.login.activity.InputRegisterInfoActivity::class.java.name, next!!.component!!.className)
            assertEquals("13800000000", next.getStringExtra("phone"))
            // The typed code is passed on as VerificationCode.
            assertEquals("2468", next.getStringExtra("VerificationCode"))
        }
    }
}
