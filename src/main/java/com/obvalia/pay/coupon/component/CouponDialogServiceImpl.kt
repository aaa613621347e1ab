/*
 * Backs the routed coupon dialog service with the pay module's purchase dialogs. Course purchases
 * go straight to the course dialog. Live cast purchases build the broadcasting dialog, show it,
 * then add a confirm tip whose refund rule words are a colored, clickable link to the refund rule
 * web page.
 */
package com.obvalia.pay.coupon.component

import android.app.Activity
import android.content.Context
import android.view.View

import cn.cydevex.ResourcesUtils

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.log.Param
import com.obvalia.pay.R
import com.obvalia.pay.coupon.dialog.BuyCourseDialog
import com.obvalia.pay.coupon.dialog.BuyDirectBroadcastingDialog
import com.obvalia.talk.baseservice.coupon.CouponDialogCallback
import com.obvalia.talk.baseservice.coupon.TradeCouponType
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.CouponDialogService
import com.obvalia.talk.baseservice.span.SpanUtils

@Route(path = "/pay/sercive/coupon/dialog")
class CouponDialogServiceImpl : CouponDialogService {
    override fun init(context: Context?) {

    }

    override fun courseDialog(
        activity: Activity,
        title: String,
        price: Float,
        courseOwnerId: Long,
        bHasExpiredTime: Boolean,
        isGroupBuy: Boolean,
        showCheckBox: Boolean,
        callback: CouponDialogCallback
    ) {
        // All arguments, including the caller's callback, are passed through unchanged, so the
        // dialog alone decides when the callback runs.
        BuyCourseDialog.showBuyCourseDialog(activity, title, price, courseOwnerId, bHasExpiredTime, isGroupBuy, showCheckBox, callback)
    }

    override fun liveCastDialog(
        activity: Activity,
        title: String,
        price: Float,
        isPlayback: Boolean,
        courseOwnerId: Long,
        tradeType: TradeCouponType,
        callback: CouponDialogCallback
    ) {
        // The link text is looked up inside the full tip, so the tip string has to contain it for
        // the span to land on the right words.
        val textStr = activity.getString(R.string.refund_rule)
        val tipStr = activity.getString(R.string.refund_rule_tip)
        val dialog = BuyDirectBroadcastingDialog(activity, title, price, isPlayback, courseOwnerId, tradeType, callback)
        dialog.show()
        // the refund rule part of the tip opens the refund rule page
        dialog.setConfirmTipTextColor(R.color.confirm_tip_text)
                .showCheckBox(
                    true,
                    SpanUtils.setClickableColorSpan(
                        tipStr.indexOf(textStr), textStr.length, tipStr,
                        ResourcesUtils.getColor(activity, R.color.refund_rule_link), true,
                        View.OnClickListener {
                            // Opens the refund rule URL with an empty Param.
                            RouterConstants.openWebPage(activity, RendaVelAppUrlSuffix.kRefundRoleUrl.value(), Param())
                        }
                    )
                )
    }
}
