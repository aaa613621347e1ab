/*
 * Wires coupon gain push messages to the shared coupon message manager. Registering and
 * unregistering both use the same singleton for the same message type, so they pair up, and coupon
 * checks are delegated to that manager too.
 */
package com.obvalia.pay.coupon.component

import android.content.Context

import cn.weldalor.im.chat.DependablePushMessageHandler
import cn.weldalor.im.chat.data.ChatMessageType

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.pay.coupon.model.CouponMessageManager
import com.obvalia.talk.baseservice.service.CouponMessageService

@Route(path = "/pay/service/coupon/message")
class CouponMessageServiceImpl : CouponMessageService {
    override fun registerMessageHandler() {
        // The manager singleton becomes the handler for coupon gain messages, so incoming pushes
        // of that type reach it.
        DependablePushMessageHandler.getInstance().registerHandler(
                ChatMessageType.kCouponGainMessage,
                CouponMessageManager.instance()
        )
    }

    override fun unRegisterMessageHandler() {
        DependablePushMessageHandler.getInstance().unregisterHandler(
                ChatMessageType.kCouponGainMessage,
                CouponMessageManager.instance()
        )
    }

    override fun checkCoupon() {
        CouponMessageManager.instance().checkCoupon()
    }

    override fun init(context: Context?) {
    }
}
