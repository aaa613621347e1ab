/*
 * Makes the star view VISIBLE when canshowstar allowed it, and GONE otherwise so that it takes no
 * layout space.
 */
package com.rendavel.classroom.leave

import android.view.View
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

/**
 * 加星
 */
internal class ShareStarHolder(
    private val showStar: Boolean, viewId: Int
) : RendaVelDialog.Companion.ViewHolder<View>(viewId) {

    override fun onGetView(
        dialog: RendaVelDialog?,
        view: View
    ) {
        view.visibility = if (showStar) View.VISIBLE else View.GONE
    }

}
