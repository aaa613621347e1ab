package com.obvalia.teacher.settings

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.teacher.login.activity.InputVerifyCodeActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StartCommand.AppUnderTest
import java.time.Duration

/** The phone number page, opened by its route to bind a first number (which needs a password). */
@RunWith(RobolectricTestRunner::class)
class ModifyPhoneNumberActivityTest {

    @Test
    fun bindingAFirstNumberNeedsAValidPasswordThenAsksForACodeAndOpensTheCodeStepOrIsSkipped() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        api.reply("/klian/base/account/vcode/get", "{\"ret\":0,\"ent\":{}}")
        val postcard = ARouter.getInstance().build("/teacher_setting/setting/phonenumber")
        LogisticsCenter.completion(postcard)
        val a = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), postcard.destination))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.g).visibility)
        // The bar's right text, which skips binding and opens the main page, shows its word.
        val skip = (a.findViewById<View>(R.id.navBar) as android.view.ViewGroup).getChildAt(2) as android.widget.TextView
        assertEquals("Skip", skip.text.toString())
        a.findViewById<EditText>(com.obvalia.teacher.login.R.id.etPhoneNumber).setText("13900000000")
        // With a two-character password, tapping c must send nothing; 300 ms of idling gives any
        // request time to be recorded before the check.
        a.findViewById<EditText>(com.obvalia.teacher.login.R.id.etPassword).setText("12")
        a.findViewById<View>(R.id.c).performClick()
        AppUnderTest.idleFor(Duration.ofMillis(300))
        assertTrue(api.requests().none { it.path == "/klian/base/account/vcode/get" })

        // With abc12345, the same tap both sends the code request for the typed phone and starts
        // the code step.
        a.findViewById<EditText>(com.obvalia.teacher.login.R.id.etPassword).setText("abc12345")
        a.findViewById<View>(R.id.c).performClick()
        val next = AppUnderTest.nextStartedActivity()!!
        assertEquals(InputVerifyCodeActivity::class.java.name, next.component!!.className)
        assertEquals("13900000000", next.getStringExtra("phone"))
        assertEquals("abc12345", next.getStringExtra("password"))
        val body = JSONObject(api.requests().last { it.path == "/klian/base/account/vcode/get" }.body)
        assertEquals("13900000000", body.getString("phone"))

        skip.performClick()
        // The start after skip is awaited for up to 3 s rather than read at once.
        assertEquals("com.rendavel.main.customer.CustomerMainActivity", AppUnderTest.awaitStart(Duration.ofSeconds(3))!!.component!!.className)
    }
}
