/*
 * Exposes the coupon gain dialog as a routed service, turning the dialog's click listener into the
 * plain Boolean callback the caller passes in.
 */
package com.obvalia.pay.coupon.component

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.pay.coupon.dialog.CouponGainDialog
import com.obvalia.talk.baseservice.service.CouponGainService

@Route(path = "/pay/service/coupon/gain")
class CouponGainServiceImpl : CouponGainService {

    override fun init(context: Context?) {

    }

    override fun showCouponGainDialog(activity: Activity, function: (result: Boolean) -> Unit) {
        CouponGainDialog.showDlg(activity, object : CouponGainDialog.AlertDialogClickListener {
            override fun onAlertDlgClicked(isOk: Boolean) {
                // Whatever the dialog reports as isOk is forwarded to the caller unchanged.
                function(isOk)
            }
        })
    }
}
