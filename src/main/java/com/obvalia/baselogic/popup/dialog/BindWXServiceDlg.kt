/*
 * Builds a RendaVelDialog from R.layout.y in which the ImageView R.id.i0 and the View R.id.j both
 * call dismiss(true) when tapped. Neither tap does anything other than closing the dialog.
 */
package com.obvalia.baselogic.popup.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageView

import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

/**
 * 绑定微信客服弹窗
 */
class BindWXServiceDlg(private val activity: Activity) : RendaVelDialog(activity,
        R.layout.y
    ){

    init {
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.i0) {
            override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                view.setOnClickListener {
                    // The dialog argument is nullable, so a tap with no dialog passed in does
                    // nothing.
                    dialog?.dismiss(true)
                }
            }
        })

        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.j) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    dialog?.dismiss(true)
                }
            }
        })

        setCancelAble(true)
    }
}
