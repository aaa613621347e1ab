/*
 * Sets the share-content layout's top margin from the computed image height, which places the
 * image and button block below the title area.
 */
package com.rendavel.classroom.leave

import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

/**
 * 分享图片及按钮之间设置间距
 */
internal class ShareMarginHolder(
    private val imageHeight: Int, viewId: Int
) : RendaVelDialog.Companion.ViewHolder<RelativeLayout>(viewId) {

    override fun onGetView(
        dialog: RendaVelDialog?,
        view: RelativeLayout
    ) {
        // imageHeight is 0 when the title background has no intrinsic size, and the layout's own
        // margin is then kept. E.g. 401 gives 200 by integer division; null layout params skip the
        // change.
        if (imageHeight != 0) {
            (view.layoutParams as FrameLayout.LayoutParams?)?.let {
                // 分享图及按钮的间距为分享图高度的一半
                it.topMargin = imageHeight / 2
            }
        }
    }

}
