/*
 * Starts a payment through the pay-sheet route and reads the outcome that the route reports later
 * through its onResult callback. pay sends pay method 2, amount 3000 and sale order id "77",
 * requires a delayed return, then idles the main looper so the pending report arrives. The FishPay
 * singleton keeps the last request it received and accepts a scripted next result, which lets one
 * test move from an unpaid outcome to a paid one.
 */
package com.obvalia.pay.component

import android.app.Activity
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.fishpay.FishPay
import com.obvalia.fishpay.PayResult
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.rendavel.main.customer.RouteTables
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The pay-sheet service, reached by its route the way the web pages start a payment. */
@RunWith(RobolectricTestRunner::class)
class PayServiceTest {

    private fun pay(activity: Activity): Pair<Boolean, JSONObject>? {
        val param = Param()
        param.put("paymethod", 2)
        param.put("amount", 3000)
        param.put("saleorderId", "77")
        val result = RouterConstants.openUrl(activity, "/pay/service/start/paysheet", param)
        // delayReturn means the answer does not travel in this result object but comes later
        // through onResult.
        assertTrue(result.result && result.delayReturn)
        var reported: Pair<Boolean, JSONObject>? = null
        // The callback is set before the looper is idled, because the report is delivered while
        // the looper runs.
        result.onResult = { ok, data -> reported = ok to data }
        shadowOf(Looper.getMainLooper()).idle()
        return reported
    }

    @Test
    fun aPaymentEndsUnpaidUnlessThePayAppAnswersPaid() {
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        val unpaid = pay(activity)!!
        assertEquals(false, unpaid.first)
        // With no pay app answering, the report is false with the message "pay app not installed".
        // The request was still handed to FishPay, with the sale order id as its note.
        assertEquals("pay app not installed", unpaid.second.getString("msg"))
        assertEquals("77", FishPay.getInstance().lastRequest.input.note)

        // Queuing PayResult("77") for the next request turns the second payment's report to true.
        FishPay.getInstance().setNextResult(PayResult("77"))
        assertEquals(true, pay(activity)!!.first)
    }
}
