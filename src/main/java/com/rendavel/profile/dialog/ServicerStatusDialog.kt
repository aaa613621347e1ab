/*
 * Builds a cancelable dialog from a fixed layout and registers one view holder per view id. When
 * the dialog asks for a view, each holder fills it from the given profile: the circular avatar
 * with drawable o as its fallback, the status view set from servicerStatus, and a click on view f
 * that closes the dialog.
 */
package com.rendavel.profile.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageView

import com.rendavel.profile.R
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.baselogic.widgets.StatusView
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder

/**
 * Shows a servicer's avatar and current status.
 */
class ServicerStatusDialog(activity: Activity, profile: ServicerProfile) :
    RendaVelDialog(activity, R.layout.G) {

    init {
        // Back-press and outside-touch both close the dialog, in addition to the click handler on
        // view f.
        setCancelAble(true)
        setCancelableOutSide(true)

        addViewHolder(object : ViewHolder<ImageView>(R.id.c) {
            override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                ImageLoadUtil.getInstance().displayCircleImage(
                    profile.avatarUrl, view,
                    R.drawable.o
                )
            }
        })

        addViewHolder(object : ViewHolder<StatusView>(R.id.R) {
            override fun onGetView(
                dialog: RendaVelDialog?,
                view: StatusView
            ) {
                view.setData(profile.servicerStatus)
            }
        })

        addViewHolder(object : ViewHolder<View>(R.id.f) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    dismiss(true)
                }
            }
        })
    }
}
