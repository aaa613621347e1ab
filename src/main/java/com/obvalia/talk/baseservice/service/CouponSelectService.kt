/*
 * Generic ARouter provider that turns an Event into a nullable result of type T.
 */
package com.obvalia.talk.baseservice.service

import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.utils.Event

interface CouponSelectService<T> : IProvider {
    /**
     * 选择优惠券的事件回调
     */
    fun onEventMainThread(event: Event): T?
}
