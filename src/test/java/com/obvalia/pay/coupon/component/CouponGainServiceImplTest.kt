package com.obvalia.pay.coupon.component

import android.app.Activity
import android.widget.ListView
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.pay.R
import com.obvalia.pay.coupon.model.Coupon
import com.obvalia.pay.coupon.model.CouponMessageManager
import com.obvalia.talk.baseservice.service.CouponGainService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The coupon-gain service, reached by its route: the dialog lists the coupons just gained. */
@RunWith(RobolectricTestRunner::class)
class CouponGainServiceImplTest {

    @Test
    fun theDialogListsTheGainedCouponsAndTheViewButtonAnswersTrue() {
        val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        CouponMessageManager.instance().coupons = arrayListOf(
            Coupon().parse(JSONObject("{\"id\":1,\"quota\":\"￥10\",\"available\":true}")),
            Coupon().parse(JSONObject("{\"id\":2,\"quota\":\"￥5\",\"available\":true}")))
        val service = ARouter.getInstance().build("/pay/service/coupon/gain").navigation() as CouponGainService
        var answer: Boolean? = null
        service.showCouponGainDialog(activity) { answer = it }
        ShadowLooper.idleMainLooper()

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(2, dialog.findViewById<ListView>(R.id.H).adapter.count)
        dialog.findViewById<android.view.View>(R.id.f).performClick()
        assertEquals(true, answer)
    }
}
