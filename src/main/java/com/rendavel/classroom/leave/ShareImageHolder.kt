/*
 * Binds the dialog's share image view by handing the poster URL and the view to the ImageLoadUtil
 * instance, which loads and displays it when the dialog creates its views.
 */
package com.rendavel.classroom.leave

import android.widget.ImageView
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

/**
 * 分享图片
 */
internal class ShareImageHolder(
    private val imageUrl: String, viewId: Int
) : RendaVelDialog.Companion.ViewHolder<ImageView>(viewId) {

    override fun onGetView(
        dialog: RendaVelDialog?,
        view: ImageView
    ) {
        ImageLoadUtil.getInstance().displayImage(imageUrl, view)
    }

}
