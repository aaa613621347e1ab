/*
 * ARouter provider with matching register and unregister calls, plus a coupon check.
 */
package com.obvalia.talk.baseservice.service

import com.alibaba.android.arouter.facade.template.IProvider

interface CouponMessageService : IProvider {

    fun registerMessageHandler()

    fun unRegisterMessageHandler()

    fun checkCoupon()
}
