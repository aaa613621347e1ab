/*
 * Walks the password-reset and register code steps of the teacher login with canned server
 * replies. The phone step is launched with a country code and phone and must start the code step
 * with type 2. The code step, driven through checkCode with type 1 or 2, must start the info page
 * or the set-password page. It must start exactly one page for one checked code, and start the
 * info page again when it is checked again after the user comes back from it.
 */
package com.obvalia.teacher.login.activity

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.teacher.login.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn
import java.time.Duration

/** The teacher login's password reset: the phone step asks for a code, the code step checks it. */
@RunWith(RobolectricTestRunner::class)
class PasswordResetFlowTest {
    private lateinit var api: ApiStandIn

    @Before
    fun setUp() {
        api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
    }

    @Test
    fun phoneStepAsksForAResetCodeAndOpensTheCodeStep() {
        api.reply("/klian/base/account/vcode/get", "{\"ret\":0,\"ent\":{}}")
        val a = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), FindPasswordActivity::class.java)
            .putExtra("code", "86").putExtra("phone", "13800000000"))
        a.findViewById<android.view.View>(R.id.c).performClick()
        val next = AppUnderTest.nextStartedActivity()!!
        assertEquals(InputVerifyCodeActivity::class.java.name, next.component!!.className)
        assertEquals("13800000000", next.getStringExtra("phone"))
        // 0 is only the fallback for a missing extra, so reading 2 proves the phone step set the
        // reset type itself.
        assertEquals(2, next.getIntExtra("VerifyCodeType", 0))
    }

    @Test
    fun codeStepChecksTheTypedCodeAndOpensTheSetPasswordStep() {
        val a = checkCode(2)
        val next = AppUnderTest.nextStartedActivity()!!
        assertEquals(SetPasswordActivity::class.java.name, next.component!!.className)
        // The checked code "1234" is handed on under the extra name keyVeritifyCode, spelled as
        // the set-password page reads it.
        assertEquals("1234", next.getStringExtra("keyVeritifyCode"))
        // one checked code opens one set-password screen
        for (i in 0 until 20) {
            // Twenty rounds of 50 ms idling plus 20 ms real sleep give any late second start time
            // to appear before the null check.
            AppUnderTest.idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        // Reads Robolectric's started-activity queue directly; null means no further page was
        // started after the one taken above.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun aRegisterCodeCheckedAgainAfterTheInfoStepWasLeftOpensThatStepAgain() {
        val a = checkCode(1)
        val info = AppUnderTest.nextStartedActivity()!!
        assertEquals(InputRegisterInfoActivity::class.java.name, info.component!!.className)
        // Hands the code step a cancelled result for the info page, as if the user had backed out
        // of it.
        shadowOf(a).receiveResult(info, Activity.RESULT_CANCELED, null)
        a.findViewById<android.view.View>(R.id.c).performClick()
        // No new reply is queued: the second check relies on the reply registered in checkCode and
        // must start the info page once more.
        assertEquals(InputRegisterInfoActivity::class.java.name, AppUnderTest.nextStartedActivity()?.component?.className)
    }

    /** The code step of [type] (1 register, 2 password reset) checks "1234", which the server accepts. */
    private fun checkCode(type: Int): Activity {
        // The reply body's ent.ok of true is the answer the code step treats as a passed check.
        api.reply("/klian/account/vcode/check", "{\"ret\":0,\"ent\":{\"ok\":true}}")
        val a = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), InputVerifyCodeActivity::class.java)
            .putExtra("phone", "13800000000").putExtra("code", "86").putExtra("VerifyCodeType", type))
        a.findViewById<EditText>(R.id.d).setText("1234")
        a.findViewById<android.view.View>(R.id.c).performClick()
        return a
    }
}
