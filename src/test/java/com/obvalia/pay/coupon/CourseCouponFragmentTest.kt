/*
 * Puts the course redeem-code fragment, taken from its route, into a FragmentActivity and submits
 * inviter id and code pairs, with ApiStandIn giving a scripted reply. The first click uses the
 * five-digit id "12345" with a 20-character code and must send nothing. The second click uses the
 * nine-digit "123456789" and is sent. Exactly one activation request is recorded, its card_number
 * is the id as an integer, and the host activity finishes after the ret 0 reply.
 */
package com.obvalia.pay.coupon

import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.pay.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The course redeem-code page, reached by its fragment route: a short inviter id is refused locally; a valid pair is sent. */
@RunWith(RobolectricTestRunner::class)
class CourseCouponFragmentTest {

    @Test
    fun onlyANineDigitIdAndATwentyCharacterCodeAreSent() {
        val api = MyCouponActivityTest.serverAndSignIn()
        api.reply("/klian/kidapi/studentoperation/redeem-code/activation", "{\"ret\":0}")
        val fragment = ARouter.getInstance().build("/pay/coupon/fragment/mycoupon/course").navigation() as Fragment
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so requireView on the next line already
        // has a view.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val root = fragment.requireView()

        root.findViewById<EditText>(R.id.et_inviter_id).setText("12345")
        root.findViewById<EditText>(R.id.et_code).setText("A".repeat(20))
        // This click uses the 5-digit id and must not produce a request; the count of 1 below
        // depends on that.
        root.findViewById<android.view.View>(R.id.btn_exchange).performClick()
        root.findViewById<EditText>(R.id.et_inviter_id).setText("123456789")
        root.findViewById<android.view.View>(R.id.btn_exchange).performClick()
        // Finishing the host is the sign that the ret 0 reply was handled, so the recorded
        // requests are complete when this wait ends.
        MyCouponActivityTest.waitFor { activity.isFinishing }

        val sent = api.requests().filter { it.path.endsWith("/redeem-code/activation") }
        assertEquals(1, sent.size)
        assertEquals(123456789, JSONObject(sent[0].body).getInt("card_number"))
        assertTrue(activity.isFinishing)
    }
}
