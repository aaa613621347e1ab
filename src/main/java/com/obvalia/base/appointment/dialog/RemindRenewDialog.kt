/*
 * Renewal reminder dialog over a fixed layout. Constructing it reports an analytics event, then
 * view holders show the remaining count highlighted in color and the content text from renewInfo,
 * and wire up the close views and a renew button. The renew button opens renewInfo's route when
 * one exists and otherwise just dismisses. A null renewInfo leaves the content text null.
 */
package com.obvalia.base.appointment.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.ImageView
import android.widget.TextView

import cn.cydevex.ResourcesUtils

import com.obvalia.base.appointment.R
import com.obvalia.base.appointment.model.RenewInfo
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder
import com.obvalia.utils.Util

/**
 * 续费提醒对话框
 * */
class RemindRenewDialog(val activity: Activity, val renewInfo: RenewInfo?) :
    RendaVelDialog(activity, R.layout.h) {
    /**
     * This runs in the constructor, so the event is reported for every instance created, whether
     * or not the dialog is shown.
     */
    init {
        UMAnalyticsHelper.reportEvent(
            activity,
            false,
            1,
            Util.createMap(
                "third_party_analytics_name", "单次预约_预约成功后续费弹窗展示统计"
            ),
            "1.2_A3370106_page.2_Default_area.2_A3370108_ele"
        )
        addViewHolder(object : ViewHolder<ImageView>(R.id.j) {
            override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                view.setOnClickListener {
                    dialog?.dismiss(true)
                }
            }
        })
            .addViewHolder(object : ViewHolder<TextView>(R.id.C) {
                // Suppresses lint's format-argument check on the getString call that formats
                // leftnum.
                @SuppressLint("StringFormatMatches")
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    val typeStrData =
                        activity.getString(R.string.e0, renewInfo?.leftnum)
                    // indexOf finds the first place the count's digits appear in the formatted
                    // text. For example, if leftnum is 12 and first appears at index 5, the color
                    // span starts at 5 with length 2.
                    val startPos = typeStrData.indexOf(renewInfo?.leftnum.toString(), 0, false)

                    val showContent = SpanUtils.setColorSpan(
                        startPos, renewInfo?.leftnum.toString().length, typeStrData,
                        ResourcesUtils.getColor(activity, R.color.l)
                    )

                    view.text = showContent

                }

            })
            .addViewHolder(object : ViewHolder<TextView>(R.id.x) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    view.text = renewInfo?.content
                }

            })
            .addViewHolder(object : ViewHolder<TextView>(R.id.c) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    view.setOnClickListener {
                        dialog?.dismiss(true)
                    }
                }
            })
            .addViewHolder(object : ViewHolder<TextView>(R.id.d) {
                override fun onGetView(dialogv: RendaVelDialog?, view: TextView) {
                    view.setOnClickListener {
                        // With a route, the dialog uses dismiss(false), and the labeled return
                        // skips the dismiss(true) below. With a null renewInfo or a null route,
                        // only dismiss(true) runs.
                        renewInfo?.route?.let {
                            RouterConstants.openUrl(activity, it)
                            dialogv?.dismiss(false)

                            return@setOnClickListener
                        }

                        dialogv?.dismiss(true)
                    }
                }
            })
    }
}
