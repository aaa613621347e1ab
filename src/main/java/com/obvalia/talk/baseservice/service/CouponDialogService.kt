/*
 * ARouter provider for purchase dialogs. Both methods report through a CouponDialogCallback
 * instead of returning a value.
 */
package com.obvalia.talk.baseservice.service

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.talk.baseservice.coupon.CouponDialogCallback
import com.obvalia.talk.baseservice.coupon.TradeCouponType

interface CouponDialogService: IProvider {

    /**
     * 弹窗购买页面
     */
    fun courseDialog(activity: Activity, title:String, price:Float, courseOwnerId:Long, bHasExpiredTime:Boolean,isGroupBuy: Boolean, showCheckBox: Boolean, callback: CouponDialogCallback)

    /**
     * Unlike courseDialog, this takes a playback flag and a TradeCouponType instead of the
     * group-buy and checkbox flags.
     */
    fun liveCastDialog(activity: Activity, title:String, price:Float, isPlayback:Boolean, courseOwnerId:Long, tradeType: TradeCouponType, callback: CouponDialogCallback)
}
