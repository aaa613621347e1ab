/*
 * Shows a dialog for one AutoAppointment on layout R.layout.w. The constructor chains view holders
 * on RendaVelDialog, each tied to a view id. They fill in the time, a rounded avatar, the name and
 * a fixed string, and make one view open the junior appointment list route and then dismiss.
 * Outside touches and cancel are both turned off, so the shown way to close it is that click. The
 * dismiss listener hands control back to the caller through function.
 */
package com.rendavel.app.common.push.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView

import cn.cydevex.ResourcesUtils

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.app.common.push.model.AutoAppointment
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.widgets.CornerImageView
import com.obvalia.utils.TimeUtil

/**
 * Declared open so it can be subclassed. activity supplies resources and strings, data is read
 * only inside the holders' callbacks, and function is the caller's callback run when the dialog is
 * dismissed.
 */
open class AutoAppointmentDialog(
    val activity: Activity,
    data: AutoAppointment,
    val function: () -> Unit,
) :
    RendaVelDialog(activity, R.layout.w) {

    init {
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<LottieAnimationView>(R.id.J0) {
            override fun onGetView(dialog: RendaVelDialog?, contentView: LottieAnimationView) {

            }
        })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.s1) {
                override fun onGetView(dialog: RendaVelDialog?, contentView: TextView) {
                    contentView.text = TimeUtil.format(data.firstschedule * 1000, "MM-dd（E）HH:mm")
                }
            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<CornerImageView>(R.id.z0) {
                override fun onGetView(dialog: RendaVelDialog?, contentView: CornerImageView) {
                    // The dimension resource is truncated to whole pixels by toInt, and that one
                    // value is used for all four corners.
                    val pixl = ResourcesUtils.getDimension(activity, R.dimen.r).toInt()
                    contentView.setRadius(pixl, pixl, pixl, pixl)
                    ImageLoadUtil.getInstance().displayImage(data.teaavatar, contentView, R.drawable.q)
                }

            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.c2) {
                override fun onGetView(dialog: RendaVelDialog?, contentView: TextView) {
                    contentView.text = data.teaname
                }
            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.d2) {
                override fun onGetView(dialog: RendaVelDialog?, contentView: TextView) {
                    // This text comes from a fixed string resource, not from data.
                    contentView.text = activity.getText(R.string.c)
                }
            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.x1) {
                override fun onGetView(dialog: RendaVelDialog?, contentView: View) {
                    contentView.setOnClickListener {
                        // Navigation is started before dismiss(true), and the route string is the
                        // same one AutoMoreAppointmentDialog uses.
                        ARouter.getInstance().build("/junior_appointment/list/junior").navigation()
                        dialog?.dismiss(true)
                    }
                }
            }).setCancelableOutSide(false)
            .setCancelAble(false)
            .setOnByDialogDismissListener {
                // Registered through the dismiss listener, so the caller's function runs after the
                // dialog closes rather than when it is built.
                function.invoke()
            }
    }
}
