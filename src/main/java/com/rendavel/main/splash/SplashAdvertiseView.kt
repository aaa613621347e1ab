/*
 * Decides on attach whether a cached splash can be shown, then either posts skip(3) right away or
 * shows the picture and schedules the timeout runnable for the splash's seconds. The skip button
 * and a tap on a routed picture cancel that runnable before telling the listener, and detaching
 * cancels it too, so timeOutSkip is not sent after a skip, a routed tap or detaching. The type set
 * in onAttachedToWindow is the one state that every callback reads.
 */
package com.rendavel.main.splash

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.rendavel.main.R

/**
 * Shows the splash advertisement that SplashAdvertiseManager has cached: its image (or a video's first frame)
 * for the advertised number of seconds, with a skip button. A tap opens the advertisement's route.
 * Types passed to the listener: 1 image, 2 video, 3 nothing to show (no cached, or an expired, splash).
 */
class SplashAdvertiseView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface SplashViewListener {
        fun enterSplashRoute(type: Int, route: String?, aid: Long)

        fun skip(type: Int)

        fun timeOutSkip(type: Int)
    }

    private val imageView = ImageView(context)
    private val skipView = TextView(context)
    private var listener: SplashViewListener? = null
    private var scaleByWidth = false
    private var type = 3
    private val timeout = Runnable { listener?.timeOutSkip(type) }

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        skipView.id = R.id.splash_skip
        skipView.setText(R.string.splash_skip)
        skipView.setOnClickListener {
            removeCallbacks(timeout)
            listener?.skip(type)
        }
        addView(skipView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        imageView.setOnClickListener {
            val manager = SplashAdvertiseManager.getInstance()
            val route = if (type == 2) manager.getVideoRouteUrl() else manager.getImageRoute()
            // With no route the timeout stays scheduled, so the listener hears enterSplashRoute
            // with a null route and may later get timeOutSkip as well.
            if (route != null) {
                removeCallbacks(timeout)
            }
            listener?.enterSplashRoute(type, route, manager.getAdPlanId())
        }
    }

    fun setScaleByWidth(byWidth: Boolean) {
        scaleByWidth = byWidth
        imageView.scaleType = if (byWidth) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
    }

    fun setSplashListener(listener: SplashViewListener?) {
        this.listener = listener
    }

    /**
     * newConfig is not read; an image or video splash is simply loaded again, and with type 3
     * nothing happens.
     */
    fun updateConfiguration(newConfig: Configuration) {
        if (type != 3) {
            showSplash()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val manager = SplashAdvertiseManager.getInstance()
        type = when {
            !manager.hasCachedSplash() || manager.isExpired() -> 3
            manager.isVideoSplash() -> 2
            else -> 1
        }
        if (type == 3) {
            // The call is posted rather than made directly, so skip(3) reaches the listener after
            // onAttachedToWindow has returned.
            post { listener?.skip(3) }
            return
        }
        showSplash()
        // getSplashTime is in seconds: a value of 5 schedules the runnable 5000 ms after attach.
        postDelayed(timeout, manager.getSplashTime() * 1000L)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(timeout)
        super.onDetachedFromWindow()
    }

    private fun showSplash() {
        val manager = SplashAdvertiseManager.getInstance()
        if (type == 2) {
            imageView.setImageDrawable(manager.getSplashDrawable())
        } else {
            // A null image path leaves the ImageView as it was.
            manager.getImagePath()?.let { Glide.with(this).load(it).into(imageView) }
        }
    }
}
