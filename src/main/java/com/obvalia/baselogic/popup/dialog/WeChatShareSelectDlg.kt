/*
 * Builds a two-choice share dialog: tapping R.id.G0 reports WE_CHAT_CIRCLE to dismissListener and
 * tapping R.id.H0 reports WE_CHAT_FRIEND, and each then calls dismiss(true). The listener is
 * called only from these taps, so closing the dialog any other way reports no status.
 */
package com.obvalia.baselogic.popup.dialog

import android.app.Activity
import android.view.View

import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

/**
 * 微信 朋友圈分享 联系人选择对话框
 */
class WeChatShareSelectDlg(
    activity: Activity,
    dismissListener: (status: Int) -> Unit
) : RendaVelDialog(activity, R.layout.E) {

    init {
        // 分享到朋友圈
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.G0) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    // The status goes out before dismiss(true), while the dialog is still showing.
                    dismissListener(WeChatShareDialogStatus.WE_CHAT_CIRCLE)
                    dialog?.dismiss(true)
                }
            }
        })
            // 分享给好友
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.H0) {
                override fun onGetView(dialog: RendaVelDialog?, view: View) {
                    view.setOnClickListener {
                        dismissListener(WeChatShareDialogStatus.WE_CHAT_FRIEND)
                        dialog?.dismiss(true)
                    }
                }
            })
            .setWindowBackgroundP(0.6F)
            .setCancelAble(true)
            .setCancelableOutSide(true)
    }
}
