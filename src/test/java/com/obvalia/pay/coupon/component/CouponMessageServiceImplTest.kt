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

/** The coupon-message service (CouponMessageServiceImpl), reached by its route: while registered, a stored "coupon gained" push reaches the coupon cache. */
@RunWith(RobolectricTestRunner::class)
class CouponMessageServiceImplTest {

    private fun push(json: String) {
        val message = ChatMessage(ChatType.kSingleChat, ChatMessageType.kCouponGainMessage.value)
        ChatMessage::class.java.getDeclaredField("mContent").apply { isAccessible = true }.set(message, json)
        DependablePushMessageHandler.getInstance().handleMessage(RuntimeEnvironment.getApplication(), null, true, 0, "", null, message, true)
    }

    /** How often the coupon handler is registered for "coupon gained" pushes. */
    @Suppress("UNCHECKED_CAST")
    private fun registrations(): Int {
        val field = DependablePushMessageHandler::class.java.getDeclaredField("handlers").apply { isAccessible = true }
        val handlers = field.get(DependablePushMessageHandler.getInstance()) as Map<Int, List<Any>>
        return handlers[ChatMessageType.kCouponGainMessage.value].orEmpty().count { it === CouponMessageManager.instance() }
    }

    @Test
    fun aGainedCouponArrivesThroughTheRegisteredHandlerAndUnregisteringRemovesIt() {
        AccountImpl.getImpl().updateLoginState(false, 6L, "", "t")
        val service = ARouter.getInstance().build(RouterConstants.SERVICE_COUPON_MEAASGE).navigation() as CouponMessageService

        service.registerMessageHandler()
        push("{\"id\":3,\"quota\":\"5\",\"available\":true}")
        assertEquals(listOf(3L), CouponMessageManager.instance().coupons.map { it.couponId }.distinct())

        val before = registrations()
        service.unRegisterMessageHandler()
        assertEquals(before - 1, registrations())
    }
}
