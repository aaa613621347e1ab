/*
 * Attaches the routed recharge fragment to a bare FragmentActivity against a stubbed top-up
 * config. It checks the tier labels, the reward hint for a typed amount, the cents sent for a
 * chosen tier, and when the Alipay button takes taps. Every test goes through open(), which waits
 * for the config to be drawn before returning.
 */
package com.obvalia.pay.pay

import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.pay.R
import com.obvalia.pay.coupon.MyCouponActivityTest
import com.obvalia.talk.baseservice.route.RouterConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

/** The recharge page (RechargeFragment), reached by its fragment route: the server's amounts, the reward hint, and paying. */
@RunWith(RobolectricTestRunner::class)
class RechargeFragmentTest {

    private fun open(api: ApiStandIn = MyCouponActivityTest.serverAndSignIn()): Fragment {
        api.reply("/klian/topup/config", "{\"ret\":0,\"infos\":[{\"amount\":5000,\"reward\":300},{\"amount\":10000,\"reward\":1000},"
                + "{\"amount\":20000},{\"amount\":50000},{\"amount\":100000}]}")
        val fragment = ARouter.getInstance().build(RouterConstants.PAY_RECHARGE_FRAGMENT).navigation() as Fragment
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so requireView() below does not fail.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val first = fragment.requireView().findViewById<SelectLabel>(R.id.sl_amount_1).findViewById<TextView>(R.id.tv_label_text)
        // The labels fill in after the config reply, so the method returns only once the first
        // reads ￥50 (5000 cents).
        MyCouponActivityTest.waitFor { first.text.toString() == "￥50" }
        return fragment
    }

    @Test
    fun theServersAmountsShowAndATypedAmountEarnsTheRewardOfTheTiersItCovers() {
        val root = open().requireView()
        assertEquals("￥50", root.findViewById<SelectLabel>(R.id.sl_amount_1).findViewById<TextView>(R.id.tv_label_text).text.toString())

        root.findViewById<InputLabel>(R.id.sl_other_amount).performClick()
        // The hint shows the typed amount with two decimals and the summed reward as a whole
        // number: "充值260.00即送23".
        root.findViewById<EditText>(R.id.et_amount).setText("260")
        // 2 x 100 earns 20, 1 x 50 earns 3; the 10 left earns nothing.
        assertEquals(String.format("充值%.2f即送%d", 260f, 23), root.findViewById<TextView>(R.id.tv_reward_hint).text.toString())
    }

    @Test
    fun aTierPaysTheCentsTheServerGaveForIt() {
        val api = MyCouponActivityTest.serverAndSignIn()
        val root = open(api).requireView()
        // The second tier's server amount is 10000 cents, that is ￥100.
        val second = root.findViewById<SelectLabel>(R.id.sl_amount_2)
        second.performClick()
        root.findViewById<TextView>(R.id.btn_paypal).performClick()
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS) // the confirm's countdown
        // The confirm button comes from the shared utils resources and is tapped on the most
        // recent dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<android.view.View>(com.obvalia.utils.R.id.sd_alert_confirm).performClick()
        MyCouponActivityTest.waitFor { api.requests().any { it.path == "/klian/order/requiredepositorder" } }
        // The order body carries the tier's 10000 as given, not a converted yuan value.
        assertEquals(10000, org.json.JSONObject(api.requests().last { it.path == "/klian/order/requiredepositorder" }.body).getInt("amount"))
    }

    @Test
    fun payingNeedsAnAmountAndAnUnpaidPaymentFreesTheButtonAgain() {
        val root = open().requireView()
        val alipay = root.findViewById<TextView>(R.id.btn_alipay)
        root.findViewById<InputLabel>(R.id.sl_other_amount).performClick()
        // With "other amount" chosen and nothing typed, the tap starts nothing and the button
        // stays clickable.
        alipay.performClick()
        assertTrue(alipay.isClickable)

        root.findViewById<SelectLabel>(R.id.sl_amount_2).performClick()
        alipay.performClick()
        // A valid tier disables the button while the payment is in progress.
        assertFalse(alipay.isClickable)
        // No pay app is installed: the payment ends unpaid and the button takes taps again.
        MyCouponActivityTest.waitFor { alipay.isClickable }
        // A further idle after the wait shows that no queued step disables the button again.
        ShadowLooper.idleMainLooper()
        assertTrue(alipay.isClickable)
    }
}
