/*
 * Fills the dialog's title text and scales its height from the computed image height. In getView,
 * after calling super.getView, it registers the share return listener on the shared
 * ViewModuleShare. That listener requests the star reward on success, dismisses the dialog and
 * notifies the caller.
 */
package com.rendavel.classroom.leave

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.rendavel.web.callback.OnShareReturnListener
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.share.ViewModuleShare
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

/**
 * 文字
 */
internal class ShareTitleHolder(
    private val title: String,
    private val imageHeight: Int,
    private val viewModuleShare: ViewModuleShare,
    private val onDismissListener: ShareTeacherAfterClassDialog.OnShareTeacherAfterClassDismissed?,
    private val imageUrl: String, viewId: Int
) : RendaVelDialog.Companion.ViewHolder<TextView>(viewId) {

    /**
     * E.g. imageHeight 320 gives a title height of 320*94/108 = 278 after integer division.
     */
    override fun onGetView(
        dialog: RendaVelDialog?,
        view: TextView
    ) {
        view.text = title

        // imageHeight 为 0 时保持布局中的默认高度
        if (imageHeight != 0) {
            (view.layoutParams as FrameLayout.LayoutParams?)?.let {
                // title 的高度为分享图高度的 94/108
                it.height = imageHeight * 94 / 108
            }
        }
    }

    override fun getView(
        dialog: RendaVelDialog?,
        container: View
    ) {
        super.getView(dialog, container)
        viewModuleShare.setReturnListener(object : OnShareReturnListener {
            // Share clicks are ignored here; ShareButtonHolder handles the click.
            override fun onShareClick(mType: Int) {}
            // On success the star request is sent for the signed-in account's uid. Whether or not
            // it succeeded, the dialog is dismissed and the listener gets the result and the
            // poster URL.
            override fun onShareReturn(success: Boolean, mType: Int) {
                if (success) {
                    ExitClassroomOperation.getStarAfterSharePoster(AccountImpl.getImpl().uid)
                }
                dialog?.dismiss(true)
                onDismissListener?.onShareTeacherAfterClassDismissed(success, imageUrl)
            }
        })
    }

}
