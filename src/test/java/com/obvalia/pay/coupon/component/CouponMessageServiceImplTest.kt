package com.obvalia.pay.coupon.component

import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.chat.DependablePushMessageHandler
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.chat.data.ChatType
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.pay.coupon.model.CouponMessageManager
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.CouponMessageService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The coupon-message service (CouponMessageServiceImpl), reached by its route: registered at the app's start, a stored "coupon gained" push reaches the coupon cache. */
@RunWith(RobolectricTestRunner::class)
class CouponMessageServiceImplTest {

    private fun push(json: String) {
        val message = ChatMessage(ChatType.kSingleChat, ChatMessageType.kCouponGainMessage.value)
        ChatMessage::class.java.getDeclaredField("mContent").apply { isAccessible = true }.set(message, json)
        DependablePushMessageHandler.getInstance().handleMessage(RuntimeEnvironment.getApplication(), null, true, 0, "", null, message, true)
    }

    @Test
    fun aGainedCouponArrivesUntilTheHandlerIsUnregistered() {
        AccountImpl.getImpl().updateLoginState(false, 6L, "", "t")
        val service = ARouter.getInstance().build(RouterConstants.SERVICE_COUPON_MEAASGE).navigation() as CouponMessageService

        // Each app start in this JVM (earlier tests', and this one's chat set-up) registers the same singleton again:
        // keep one registration.
        @Suppress("UNCHECKED_CAST")
        val keepOne = { (DependablePushMessageHandler::class.java.getDeclaredField("handlers").apply { isAccessible = true }
            .get(DependablePushMessageHandler.getInstance()) as Map<Int, MutableList<Any>>)[ChatMessageType.kCouponGainMessage.value]
            ?.let { val once = it.distinct(); it.clear(); it.addAll(once) } }
        keepOne()
        // The app's start-up registered the handler through this service.
        push("{\"id\":3,\"quota\":\"5\",\"available\":true}")
        assertEquals(listOf(3L), CouponMessageManager.instance().coupons.map { it.couponId })

        keepOne()
        service.unRegisterMessageHandler()
        push("{\"id\":4,\"quota\":\"5\",\"available\":true}")
        service.checkCoupon()
        assertEquals(listOf(3L), CouponMessageManager.instance().coupons.map { it.couponId })
    }
}
