/*
 * Shows a dialog listing the coupons CouponMessageManager currently holds and reports the user's
 * choice through a nullable callback. No dismiss listener is set here. Instead, each click handler
 * dismisses the dialog itself and then calls the listener directly, with false for the R.id.v
 * image and true for the R.id.f button.
 */
package com.obvalia.pay.coupon.dialog

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.pay.R
import com.obvalia.pay.coupon.CouponSmallAdapter
import com.obvalia.pay.coupon.model.CouponMessageManager
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

class CouponGainDialog {

    interface AlertDialogClickListener {
        fun onAlertDlgClicked(confirm: Boolean)
    }

    companion object {

        fun showDlg(activity: Activity, listener: AlertDialogClickListener?) {
            object : RendaVelDialog(activity, R.layout.k) {}
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ListView>(R.id.H) {
                    override fun onGetView(
                        dlg: RendaVelDialog?,
                        view: ListView
                    ) {
                        // The coupon list is read when this holder runs, so the dialog shows
                        // whatever the manager holds at that moment.
                        view.adapter =
                            CouponSmallAdapter(activity, CouponMessageManager.instance().coupons, 0)
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.v) {
                    override fun onGetView(
                        dlg: RendaVelDialog?,
                        view: ImageView
                    ) {
                        view.setOnClickListener{
                            dlg?.dismiss(true)
                            // Dismissal comes first, so the listener runs after the dialog has
                            // already been asked to close.
                            listener?.onAlertDlgClicked(false)
                        }
                    }
                }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<Button>(R.id.f) {
                    override fun onGetView(
                        dlg: RendaVelDialog?,
                        view: Button
                    ) {
                        view.setOnClickListener {
                            // Only the confirming button logs an analytics event, and it does so
                            // before closing.
                            UMAnalyticsHelper.onEvent(activity, "teacher_tab", "查看优惠券按钮点击")
                            dlg?.dismiss(true)
                            listener?.onAlertDlgClicked(true)
                        }
                    }
                }).show()
        }
    }
}
