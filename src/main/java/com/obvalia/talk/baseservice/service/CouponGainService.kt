/*
 * ARouter provider for a coupon-gain dialog that reports success as a Boolean callback.
 */
package com.obvalia.talk.baseservice.service

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

interface CouponGainService : IProvider {

    fun showCouponGainDialog(activity: Activity, function: (gainSuccess: Boolean) -> Unit)
}
