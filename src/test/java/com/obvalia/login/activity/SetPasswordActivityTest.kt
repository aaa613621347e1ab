package com.obvalia.login.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.utils.AccountSavingUtil
import com.obvalia.login.R
import com.obvalia.network.hostswitcher.DispatchCenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StartCommand.AppUnderTest
import java.time.Duration

/** /login/setpasswd sets the new password for the verified phone and remembers the account. */
@RunWith(RobolectricTestRunner::class)
class SetPasswordActivityTest {

    @Test
    fun aValidPasswordIsSentWithTheVerifiedPhoneAndTheAccountIsRemembered() {
        AppUnderTest.server().use { api ->
            DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
            // The reply gives mid 9 and a token for the account saved afterward.
            api.reply("/klian/account/reset_password", "{\"ret\":0,\"mid\":9,\"token\":\"tk\"}")
            val route = ARouter.getInstance().build("/login/setpasswd")
            LogisticsCenter.completion(route)
            val page = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), route.destination)
                .putExtra("keyPhone", "13800000000").putExtra("countryCode", "86").putExtra("keyVeritifyCode", "2468"))
            val password = page.findViewById<EditText>(R.id.etPassWord)
            val next = page.findViewById<View>(R.id.bnNext)
            password.setText("12")
            next.performClick()
            // Idles 300 ms so a request, if one were made, would be recorded before the check.
            AppUnderTest.idleFor(Duration.ofMillis(300))
            assertTrue(api.requests().none { it.path == "/klian/account/reset_password" })

            password.setText("abc12345")
            next.performClick()
            // Idles up to 300 rounds until the page finishes after the reset reply.
            for (i in 0 until 300) if (!page.isFinishing) { AppUnderTest.idleFor(Duration.ofMillis(20)); Thread.sleep(10) }
            val body = JSONObject(api.requests().last { it.path == "/klian/account/reset_password" }.body)
            assertEquals("13800000000", body.getString("phone"))
            assertEquals("86", body.getString("area"))
            // The phone, area and code fields come from the three extras.
            assertEquals("2468", body.getString("code"))
            // The password is not sent as typed.
            assertFalse("abc12345" == body.getString("pw"))
            assertTrue(page.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
            // The account list is written to the store in the background.
            for (i in 0 until 100) if (!AccountSavingUtil.getInstance().accountIds.contains("13800000000")) Thread.sleep(20)
            assertTrue(AccountSavingUtil.getInstance().accountIds.contains("13800000000"))
        }
    }
}
