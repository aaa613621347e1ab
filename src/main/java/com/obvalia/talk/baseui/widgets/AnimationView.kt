/*
 * Wraps one LottieAnimationView that fills this FrameLayout and is configured from XML attributes.
 * Construction first reads the attributes into private fields, rejecting a missing attribute set
 * or a zero animation resource. It then builds the child from those fields, so initAnimationView
 * must run before initView. Playback goes through playAnimation, which defers the start by 50 ms,
 * while stopAnimation cancels at once.
 */
package com.obvalia.talk.baseui.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.annotation.RawRes

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.obvalia.talk.baselogic.R

/**
 * 只限于Lottie动效播放
 */
class AnimationView : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        // The fields declared at the bottom are initialized right after super() returns and before
        // this body, so their defaults do not overwrite the values read here.
        initAnimationView(attributeSet)
        initView(context)
    }

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attributeSet, defStyleAttr, defStyleRes) {
        initAnimationView(attributeSet)
        initView(context)
    }

    /**
     * Throws IllegalArgumentException when no attributes are given or the resource id read from
     * them is 0. The one-argument constructor passes null, so it always throws. The typed array is
     * recycled only after every value is read.
     */
    private fun initAnimationView(attributeSet: AttributeSet?) {
        if (attributeSet == null) {
            throw IllegalArgumentException("anim_rawRes must be assignment")
        }
        val typedArray =
            context.obtainStyledAttributes(attributeSet, R.styleable.k)
        animRawResId = typedArray.getResourceId(R.styleable.n, 0)
        if (animRawResId == 0) {
            throw IllegalArgumentException("anim_rawRes must be assignment")
        }
        autoPlay = typedArray.getBoolean(R.styleable.l, false)
        animLoop = typedArray.getBoolean(R.styleable.m, false)
        repeatCount = typedArray.getInt(R.styleable.o, -1)
        repeatMode = typedArray.getInt(R.styleable.p, -1)

        typedArray.recycle()
    }

    private fun initView(context: Context) {
        // Clearing earlier children keeps exactly one Lottie child in this layout.
        removeAllViews()
        lottieView = LottieAnimationView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )

            setAnimation(animRawResId)

            // The loop flag takes precedence. Without it, the repeat count applies; its default -1
            // (ValueAnimator.INFINITE) loops too, as the loading animations need.
            repeatCount = if (animLoop) {
                ValueAnimator.INFINITE
            } else {
                // The qualifier is needed because inside apply an unqualified repeatCount resolves
                // to the LottieAnimationView's own property.
                this@AnimationView.repeatCount
            }

            // Attribute values map as follows: 1 gives RESTART, 2 gives REVERSE, and any other
            // value gives LottieDrawable.RESTART.
            repeatMode = when (this@AnimationView.repeatMode) {
                1 -> {
                    LottieDrawable.RESTART
                }
                2 -> {
                    LottieDrawable.REVERSE
                }
                else -> {
                    LottieDrawable.RESTART
                }
            }

            if (autoPlay) {
                // The start is posted with a delay, so it runs after lottieView is assigned below.
                // An immediate call here would find lottieView still null.
                this@AnimationView.playAnimation()
            }
        }
        addView(lottieView)
    }

    fun playAnimation() {
        postDelayed({
            lottieView?.playAnimation()
        }, 50)
    }

    fun setAnimRawRes(@RawRes animRawRes: Int) {
        if (animRawResId == 0) {
            return
        }

        // Cancels the running animation before swapping the resource, then restarts through the
        // delayed playAnimation. The new id is not stored in animRawResId.
        lottieView?.apply {
            cancelAnimation()
            setAnimation(animRawRes)
        }
        playAnimation()
    }

    fun stopAnimation() {
        lottieView?.cancelAnimation()
    }

    private var animRawResId: Int = 0
    private var autoPlay: Boolean = false
    private var animLoop: Boolean = false
    private var repeatCount: Int = -1
    private var repeatMode: Int = -1
    private var lottieView: LottieAnimationView? = null
}
