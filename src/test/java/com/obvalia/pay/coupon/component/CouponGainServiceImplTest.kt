/*
 * Feeds a coupon-gained message into CouponMessageManager, then shows the coupon-gain dialog
 * through its route. Each JSON string is written by reflection into the mContent field of a
 * single-chat ChatMessage and passed to onMessage, so the manager holds the coupons before the
 * dialog is built. The dialog's list must hold one entry for the one message, and after the click
 * the callback passed to showCouponGainDialog must receive true.
 */
package com.obvalia.pay.coupon.component

import android.app.Activity
import android.widget.ListView
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.pay.R
import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.chat.data.ChatType
import com.obvalia.account.AccountImpl
import com.obvalia.pay.coupon.model.CouponMessageManager
import com.obvalia.talk.baseservice.service.CouponGainService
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
        // The login state is set before any message is fed in.
        AccountImpl.getImpl().updateLoginState(false, 5L, "", "t")
        // A "coupon gained" push, as the message handler receives it.
        for (json in listOf("{\"id\":1,\"quota\":\"￥10\",\"available\":true}")) {
            val message = ChatMessage(ChatType.kSingleChat)
            // setAccessible lets the test write the JSON straight into the private mContent field.
            ChatMessage::class.java.getDeclaredField("mContent").apply { isAccessible = true }.set(message, json)
            CouponMessageManager.instance().onMessage(0, message)
        }
        val service = ARouter.getInstance().build("/pay/service/coupon/gain").navigation() as CouponGainService
        var answer: Boolean? = null
        service.showCouponGainDialog(activity) { answer = it }
        // Idling the main looper runs any posted work, so the dialog exists before getLatestDialog
        // is called.
        ShadowLooper.idleMainLooper()

        val dialog = ShadowDialog.getLatestDialog()
        // One message was fed in, so the list adapter must hold exactly one entry.
        assertEquals(1, dialog.findViewById<ListView>(R.id.H).adapter.count)
        dialog.findViewById<android.view.View>(R.id.f).performClick()
        assertEquals(true, answer)
    }
}
