/*
 * Follows the wallet's recharge button to the recharge screen through the started intent, with
 * stubbed balance and top-up replies. It then waits for the first amount label to show the
 * server's first tier.
 */
package com.obvalia.pay.pay

import android.widget.TextView
import com.obvalia.pay.R
import com.obvalia.pay.coupon.MyCouponActivityTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.StartCommand.AppUnderTest

/** The wallet's recharge button opens the recharge screen by its route, which shows the recharge page with the server's amounts. */
@RunWith(RobolectricTestRunner::class)
class RechargeActivityTest {

    @Test
    fun theWalletsRechargeButtonOpensTheRechargePage() {
        val api = MyCouponActivityTest.serverAndSignIn()
        // Both replies are set before the wallet opens, so its requests find answers.
        api.reply("/klian/trade/wallet/balance", "{\"ret\":0,\"ent\":{\"balance\":800}}")
        // Amounts are in cents: the first tier, 5000, is what the first label later shows as ￥50.
        api.reply("/klian/topup/config", "{\"ret\":0,\"infos\":[{\"amount\":5000,\"reward\":300},{\"amount\":10000,\"reward\":1000},"
                + "{\"amount\":20000},{\"amount\":50000},{\"amount\":100000}]}")
        val wallet = MyCouponActivityTest.open("/wallet/activity/my")
        wallet.findViewById<android.view.View>(com.obvalia.wallet.R.id.e).performClick()

        // The click only records a started intent; it is checked for the recharge class and then
        // launched by hand.
        val intent = AppUnderTest.nextStartedActivity()
        assertEquals(RechargeActivity::class.java.name, intent.component!!.className)
        val screen = AppUnderTest.launch(intent)
        val first = { screen.findViewById<SelectLabel>(R.id.sl_amount_1)?.findViewById<TextView>(R.id.tv_label_text)?.text?.toString() }
        // The label fills in after launch, so it is polled until it reads ￥50 before the plain
        // assert.
        MyCouponActivityTest.waitFor { first() == "￥50" }
        assertEquals("￥50", first())
    }
}
