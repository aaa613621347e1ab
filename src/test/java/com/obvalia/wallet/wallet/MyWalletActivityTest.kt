/*
 * Opens the wallet by its route and checks the balance and the transaction rows built from two
 * replies. BaseApp.isStandardRelease decides which layout appears, so the view ids and the
 * expected amount text are chosen from it. The second test adds the wallet fragment by route to a
 * bare activity and reads the balance from the view whose id BaseApp.isParentBuild selects.
 */
package com.obvalia.wallet.wallet

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.cydevex.ui.widget.queryview.view.BaseRefreshRecyclerView
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.pay.coupon.MyCouponActivityTest
import com.obvalia.wallet.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** My wallet, opened by its route (JuniorMyWalletFragment in standard releases, MyWalletFragment otherwise): the balance and the transaction rows from the server. */
@RunWith(RobolectricTestRunner::class)
class MyWalletActivityTest {

    @Test
    fun showsTheBalanceAndTheTransactionsWithIncomeSigned() {
        val api = MyCouponActivityTest.serverAndSignIn()
        api.reply("/klian/trade/wallet/balance", "{\"ret\":0,\"ent\":{\"balance\":12345}}")
        api.reply("/klian/trade/wallet/transition/list", "{\"ret\":0,\"ent\":{\"items\":[{\"title\":\"Top-up\",\"amount\":50,"
                + "\"amountStr\":\"50.00\",\"time\":\"05-01\",\"memo\":\"Alipay\"},{\"title\":\"Lesson\",\"amount\":-20,"
                + "\"amountStr\":\"20.00\",\"time\":\"05-02\",\"memo\":\"\"}],\"more\":false}}")

        val screen = MyCouponActivityTest.open("/wallet/activity/my") as FragmentActivity
        val junior = BaseApp.isStandardRelease()
        val list = screen.findViewById<View>(if (junior) R.id.transition_detail_view else R.id.qv_transition_detail)
        val rows = (list as BaseRefreshRecyclerView<*>).refreshableView as RecyclerView
        // Waits for both replies: at least two rows, and a balance text that already holds the
        // served digits.
        MyCouponActivityTest.waitFor { rows.adapter!!.itemCount >= 2 && screen.findViewById<TextView>(R.id.tv_balance).text.contains("123") }

        // 12345 shows as 123.45 here and 800 as 8.00 below, so the served balance is read in
        // hundredths.
        assertTrue(screen.findViewById<TextView>(R.id.tv_balance).text.toString().contains("123.45"))
        // The junior wallet's recharge button shows its word.
        if (junior) assertEquals("Recharge", screen.findViewById<TextView>(R.id.e).text.toString())
        // The RecyclerView has no child views until it is measured and laid out; without this the
        // list of amounts below would be empty.
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 2000)
        val amounts = (0 until rows.childCount).mapNotNull { rows.getChildAt(it).findViewById<TextView>(R.id.textAmount)?.text?.toString() }
        // The sign comes from amount, not amountStr: 50 gives +50.00 and -20 gives -20.00, with ￥
        // after the sign only outside standard releases.
        assertEquals(listOf(if (junior) "+50.00" else "+￥50.00", if (junior) "-20.00" else "-￥20.00"), amounts)
    }

    @Test
    fun theWalletFragmentShowsTheBalanceInItsHeader() {
        val api = MyCouponActivityTest.serverAndSignIn()
        api.reply("/klian/trade/wallet/balance", "{\"ret\":0,\"ent\":{\"balance\":800}}")
        val fragment = com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/wallet/fragment/my").navigation() as androidx.fragment.app.Fragment
        val activity = org.robolectric.Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so requireView works in the checks below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val balance = { fragment.requireView().findViewById<TextView>(if (BaseApp.isParentBuild()) R.id.textBalance else R.id.tv_balance)?.text?.toString() ?: "" }
        MyCouponActivityTest.waitFor { balance().contains("8.00") }
        assertTrue(balance().contains("8.00"))
    }
}
