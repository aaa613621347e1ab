/*
 * Floating button that shows either a Lottie animation or an image loaded from a URL, and can be
 * dragged when movement is enabled. setData builds the child view, wires drag handling and the
 * click listener, and registers this class as the animator listener of a Lottie child. Animator
 * callbacks are then passed on as LottieAnimationStatus values to the registered status listeners,
 * skipping those marked as removed. After a drag ends, the bottom margin is clamped and the button
 * snaps to one side.
 */
package com.obvalia.talk.baseui.widgets

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import cn.cydevex.ResourcesUtils

import com.airbnb.lottie.LottieAnimationView
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.ext.play
import com.obvalia.talk.baseui.utils.ViewMoveUtil
import com.obvalia.utils.AndroidPlatformUtil

/**
 * @Desc 常用悬浮按钮
 */
class CommonAdFloatingButton : FrameLayout, Animator.AnimatorListener {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(
        context, attributeSet, 0
    )

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attributeSet, defStyleAttr, defStyleRes)

    /**
     * Listeners are never deleted from this list; removal only adds them to the second list, which
     * every dispatch loop checks. Because this list is left unchanged, a listener removing itself
     * during a callback does not disturb the loop iterating it.
     */
    private val lottieAnimationStatusListeners = ArrayList<LottieAnimationStatusListener>()
    private val lottieAnimationStatusListenersRemoved = ArrayList<LottieAnimationStatusListener>()

    private fun setImageViewLayoutParams(newRightMargin: Int, newBottomMargin: Int) {
        val layoutParams = layoutParams as ViewGroup.MarginLayoutParams?
        if (layoutParams != null) {
            // The bottom margin is kept between a minimum dimension and the screen height minus
            // another dimension. Only an out-of-range value is written; an in-range one leaves the
            // current bottomMargin as it is.
            val minBottomMargin =
                ResourcesUtils.getDimension(context, R.dimen.s).toInt()
            val maxBottomMargin =
                AndroidPlatformUtil.getScreenHeight(context) -
                    ResourcesUtils.getDimension(context, R.dimen.n).toInt()
            if (newBottomMargin > maxBottomMargin) {
                layoutParams.bottomMargin = maxBottomMargin
            } else if (newBottomMargin < minBottomMargin) {
                layoutParams.bottomMargin = minBottomMargin
            }

            val defaultRightMargin =
                ResourcesUtils.getDimension(context, R.dimen.k).toInt()
            // A right margin beyond half the screen width means the button sits in the left half,
            // so it snaps to the left edge. With a 1080-pixel screen, a 120-pixel button and a
            // default margin of 30, the right margin becomes 930, leaving 30 pixels on the left.
            if (newRightMargin > AndroidPlatformUtil.getScreenWidth(context) / 2) {
                layoutParams.rightMargin = AndroidPlatformUtil.getScreenWidth(context) - width - defaultRightMargin
            } else {
                layoutParams.rightMargin = defaultRightMargin
            }
            setLayoutParams(layoutParams)
        }
    }

    fun setData(
        isLottie: Boolean,
        url: String,
        clickListener: View.OnClickListener?,
        canMove: Boolean = true
    ) {
        // A repeat count of -1 equals ValueAnimator.INFINITE, so Lottie content loops endlessly by
        // default.
        setData(isLottie, url, clickListener, canMove, -1)
    }

    fun setData(
        isLottie: Boolean,
        url: String,
        clickListener: View.OnClickListener?,
        canMove: Boolean = true,
        repeatCount: Int
    ) {
        // Each call adds a new child view without removing earlier ones.
        var view: ImageView
        if (isLottie) {
            val lottieAnimationView = LottieAnimationView(context)
            // Registering this view routes the animation's events into the status dispatch methods
            // below.
            lottieAnimationView.addAnimatorListener(this)
            lottieAnimationView.repeatCount = repeatCount
            lottieAnimationView.play(url)
            view = lottieAnimationView
        } else {
            view = ImageView(context)
            ImageLoadUtil.getInstance().diplayGifImage(url, view)
        }

        if (canMove) {
            ViewMoveUtil.Builder(this)
                .setMarginDirection("RightBottom")
                .setOnMarginChangeListener(object : ViewMoveUtil.OnMarginChangeListener {
                    override fun onActionMove(
                        newLeftMargin: Int,
                        newTopMargin: Int,
                        newRightMargin: Int,
                        newBottomMargin: Int
                    ) {
                    }

                    override fun onActionUp(
                        newLeftMargin: Int,
                        newTopMargin: Int,
                        newRightMargin: Int,
                        newBottomMargin: Int
                    ) {
                        // Only releasing a drag adjusts the layout; move events do nothing.
                        setImageViewLayoutParams(newRightMargin, newBottomMargin)
                    }
                })
                .build()
        }

        if (clickListener != null) {
            setOnClickListener(clickListener)
        }

        addView(view)
    }

    fun setRepeatCount() {
    }

    override fun onAnimationStart(animation: Animator) {
        // The one-argument callbacks forward to the isReverse variants, so events reach the
        // listeners whichever overload the animator calls. The isReverse variants do not call
        // back, so the calls cannot loop.
        onAnimationStart(animation, false)
    }

    override fun onAnimationEnd(animation: Animator) {
        onAnimationEnd(animation, false)
    }

    override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
        lottieAnimationStatusListeners.forEach {
            if (!lottieAnimationStatusListenersRemoved.contains(it)) {
                it.onLottieAnimationStatus(LottieAnimationStatus.START)
            }
        }
    }

    override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
        lottieAnimationStatusListeners.forEach {
            if (!lottieAnimationStatusListenersRemoved.contains(it)) {
                it.onLottieAnimationStatus(LottieAnimationStatus.END)
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        lottieAnimationStatusListeners.forEach {
            if (!lottieAnimationStatusListenersRemoved.contains(it)) {
                it.onLottieAnimationStatus(LottieAnimationStatus.CANCEL)
            }
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
        lottieAnimationStatusListeners.forEach {
            if (!lottieAnimationStatusListenersRemoved.contains(it)) {
                it.onLottieAnimationStatus(LottieAnimationStatus.REPEAT)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        val childCount = this.childCount
        for (i in 0 until childCount) {
            val childView = this.getChildAt(i)
            if (childView is LottieAnimationView) {
                // Only the listener registration is undone and the Lottie children stay. No status
                // events are passed on after detaching, because only setData registers the
                // listener.
                childView.removeAnimatorListener(this)
            }
        }
    }

    fun addLottieAnimationStatusListener(lottieAnimationStatusListener: LottieAnimationStatusListener?) {
        if (lottieAnimationStatusListener != null) {
            var isContain = false
            // Null and duplicates, compared with ==, are ignored. A removed listener stays in this
            // list, so adding it again leaves it marked as removed and silent.
            lottieAnimationStatusListeners.forEach {
                if (it == lottieAnimationStatusListener) {
                    isContain = true
                }
            }
            if (!isContain) {
                lottieAnimationStatusListeners.add(lottieAnimationStatusListener)
            }
        }
    }

    fun removeLottieAnimationStatusListener(lottieAnimationStatusListener: LottieAnimationStatusListener?) {
        if (lottieAnimationStatusListener != null) {
            lottieAnimationStatusListeners.forEach {
                if (it == lottieAnimationStatusListener) {
                    lottieAnimationStatusListenersRemoved.add(it)
                }
            }
        }
    }
}
