/*
 * Shows a one-off result dialog with two text lines and a status image chosen by a success flag,
 * built by chaining view holders onto an anonymous RendaVelDialog. The image and the R.id.B0 view
 * both close the dialog. The caller learns of this only through the dismiss listener attached
 * afterwards.
 */
package com.obvalia.pay.coupon.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obvalia.pay.R
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.PopupDismissListener

class CouponExchangeDialog {

    interface AlertDialogClickListener {
        fun onAlertDlgClicked(confirm: Boolean)
    }

    companion object {

        /**
         * title is written to R.id.k0 and title1 to R.id.l0. listener may be null, in which case
         * closing the dialog reports to nobody.
         */
        fun showDlg(
            activity: Activity,
            title: String,
            title1: String,
            success: Boolean,
            listener: AlertDialogClickListener?
        ) {
            // The chain's result is held in dialog because the dismiss listener has to be attached
            // after the view holders are added and before show is called.
            val dialog = object : RendaVelDialog(activity, R.layout.j) {}
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.k0) {
                    override fun onGetView(
                        dlg: RendaVelDialog?,
                        view: TextView
                    ) {
                        view.text = title
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.l0) {
                    override fun onGetView(
                        dlg: RendaVelDialog?,
                        view: TextView
                    ) {
                        view.text = title1
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.v) {
                    override fun onGetView(
                        dlg: RendaVelDialog?,
                        view: ImageView
                    ) {
                        if (success) {
                            view.setImageResource(R.drawable.l)
                        } else {
                            view.setImageResource(R.drawable.k)
                        }

                        view.setOnClickListener {
                            // This is the same dismiss(true) call the R.id.B0 view makes, so both
                            // taps end the dialog the same way.
                            dlg?.dismiss(true)
                        }
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.B0) {
                    override fun onGetView(
                        dlg: RendaVelDialog?,
                        view: View
                    ) {
                        view.setOnClickListener {
                            dlg?.dismiss(true)
                        }
                    }
                })
            // goNext is not read here, so every dismissal, from either tap, reaches the listener
            // as false.
            dialog.setOnPopupDismissListener(object : PopupDismissListener {
                override fun onDismiss(goNext: Boolean) {
                    listener?.onAlertDlgClicked(false)
                }
            })
            dialog.show()
        }
    }
}
