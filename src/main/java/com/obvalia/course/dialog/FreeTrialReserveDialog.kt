/*
 * Modal dialog that reports the user's choice through one callback taking (cancel, isNextStep).
 * R.id.X3 reports (true, false) and R.id.o3 reports (true, true). Both buttons dismiss the dialog
 * and then clear the dismiss listener. Other closes go through the listener set in init, which
 * reports (false, false).
 */
package com.obvalia.course.dialog

import android.app.Activity
import android.view.View

import com.obvalia.course.R
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

class FreeTrialReserveDialog(activity: Activity, alertDlgClicked: (cancel: Boolean, isNextStep: Boolean) -> Unit) : RendaVelDialog(activity, R.layout.O) {

    init {
        setCancelableOutSide(true)
        setCancelAble(true)
        // Default result for any close that no button handler reported.
        setOnByDialogDismissListener {
            alertDlgClicked(false, false)
        }
        //关闭
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.b) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    // The close button only dismisses; it passes no result itself.
                    dismiss(true)
                }
            }
        })

        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.a) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
            }
        })

        //取消
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.X3) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    dismiss(true)
                    // The listener is set to null after dismiss(true), and the result is then sent
                    // directly.
                    setOnByDialogDismissListener(null)
                    alertDlgClicked(true, false)
                }
            }
        })

        //预约
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.o3) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    dismiss(true)
                    setOnByDialogDismissListener(null)
                    // isNextStep is true only on this path, so the caller can tell reserving apart
                    // from cancelling.
                    alertDlgClicked(true, true)
                }
            }
        })
    }
}
