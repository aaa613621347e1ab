/*
 * Builds trial views in code and adds them to a FrameLayout that the caller supplies. One method
 * adds a card that spans the container width, and the other adds a fixed-size image that opens a
 * route when tapped. Every size and margin is given in dp and converted to pixels with
 * AutoSizeUtils.dp2px.
 */
package com.rendavel.customer.view

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.rendavel.customer.R
import com.rendavel.customer.tial.TrialCardData
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import me.jessyan.autosize.utils.AutoSizeUtils

object TrialViewUtil {
    fun getTrialCardView(context: Context, container: FrameLayout, trialCardData: TrialCardData, isVip: Boolean, isCached: Boolean) {
        val trialCard = HomepageTrialCard(context)
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            marginStart = AutoSizeUtils.dp2px(context, 5f)
            marginEnd = AutoSizeUtils.dp2px(context, 5f)
            topMargin = AutoSizeUtils.dp2px(context, 15f)
            bottomMargin = AutoSizeUtils.dp2px(context, 5f)
        }
        // Layout params are assigned before addView, and setData runs only after the card is
        // attached, passing the VIP and cache flags.
        trialCard.layoutParams = layoutParams
        container.addView(trialCard)
        trialCard.setData(isVip, trialCardData, isCached)
    }

    fun getTrialRouteView(context: Context, container: FrameLayout, route: String) {
        val iv = ImageView(context)
        // The image box is fixed at 345 x 209 dp, and FIT_XY below stretches the image to fill it
        // without keeping its aspect ratio.
        val layoutParams = FrameLayout.LayoutParams(AutoSizeUtils.dp2px(context, 345f), AutoSizeUtils.dp2px(context, 209f)).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            topMargin = AutoSizeUtils.dp2px(context, 25f)
            bottomMargin = AutoSizeUtils.dp2px(context, 15f)
        }
        iv.layoutParams = layoutParams
        iv.setImageResource(R.drawable.f)
        iv.scaleType = ImageView.ScaleType.FIT_XY
        iv.setOnClickListener {
            // A tap requires context to be an Activity because of this cast; the route is passed
            // unchanged with an empty Param.
            RouterConstants.openUrl(context as Activity, route, Param())
        }
        container.addView(iv)
    }
}
