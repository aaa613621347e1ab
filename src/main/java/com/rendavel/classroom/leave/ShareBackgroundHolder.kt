/*
 * Binds the dialog's title background ImageView: it sets the view's layout width and height to the
 * sizes computed in ShareTeacherAfterClassDialog.show, then shows the given drawable, which may be
 * null.
 */
package com.rendavel.classroom.leave

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

/**
 * title 背景
 */
internal class ShareBackgroundHolder(
    private val imageHeight: Int,
    private val imageWidth: Int,
    private val titleBackgroundDrawable: Drawable?, viewId: Int
) : RendaVelDialog.Companion.ViewHolder<ImageView>(viewId) {

    override fun onGetView(
        dialog: RendaVelDialog?,
        view: ImageView
    ) {
        view.layoutParams.height = imageHeight
        view.layoutParams.width = imageWidth
        view.setImageDrawable(titleBackgroundDrawable)
    }

}
