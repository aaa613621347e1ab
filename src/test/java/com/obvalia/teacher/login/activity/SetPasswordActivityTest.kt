/*
 * Checks the set-password page reached through its route. The page is launched with phone, country
 * code and code extras, and its next button stays disabled until a password is typed. The sent
 * body must carry the extras as phone, area and code. When the server answers with a nonzero ret,
 * the page must stay open without setting a result.
 */
package com.obvalia.teacher.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.teacher.login.R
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

/** The teacher login's set-password step, opened by its route with the phone and code it is handed. */
@RunWith(RobolectricTestRunner::class)
class SetPasswordActivityTest {

    @Test
    fun sendsTheNewPasswordWithThePhoneAndCodeAndStaysOpenWhenRefused() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        // A nonzero ret with a message is the refusal this test feeds the page.
        api.reply("/klian/account/reset_password", "{\"ret\":-1,\"msg\":\"expired\"}")
        val postcard = ARouter.getInstance().build("/teacher_login/setpasswd")
        LogisticsCenter.completion(postcard)
        val a = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), postcard.destination)
            .putExtra("keyPhone", "13800000000").putExtra("countryCode", "86").putExtra("keyVeritifyCode", "2468"))
        val next = a.findViewById<android.view.View>(R.id.btn_next)
        // Before any password is typed, the next button is disabled.
        assertFalse(next.isEnabled)
        a.findViewById<EditText>(R.id.etPassword).setText("abc123")
        assertTrue(next.isEnabled)
        next.performClick()
        var body: JSONObject? = null
        // Each round drains the main looper and then looks for the request, sleeping 10 ms between
        // tries, for up to 300 rounds.
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            body = api.requests().lastOrNull { it.path == "/klian/account/reset_password" }?.let { JSONObject(it.body) }
            if (body != null) break
            Thread.sleep(10)
        }
        assertEquals("13800000000", body!!.getString("phone"))
        assertEquals("86", body.getString("area"))
        assertEquals("2468", body.getString("code"))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(a.isFinishing)
        // RESULT_CANCELED is Android's default result code, so this shows the page never set
        // RESULT_OK after the refusal.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).resultCode)
    }
}
