/*
 * Shows a single child that setData rebuilds on each call: either a looping Lottie animation or a
 * corner-clipped image loaded from a URL. setCorner and setScaleType find the image child by id,
 * so they act only on the image case. They do nothing before setData or while a Lottie child is
 * shown, and must be repeated after each setData because the child is new.
 */
package com.obvalia.talk.baseui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.airbnb.lottie.LottieAnimationView
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.ext.play

class SmartImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null)
    : FrameLayout(context, attrs) {

    fun setCorner(corner: Int) {
        setCorner(corner, corner, corner, corner)
    }

    fun setCorner(cornerLeftTop: Int, cornerRightTop: Int, cornerRightBottom: Int, cornerLeftBottom: Int) {
        val cornerImageView = findViewById<CornerImageView>(R.id.Z0)
        cornerImageView?.setRadius(cornerLeftTop, cornerRightTop, cornerRightBottom, cornerLeftBottom)
    }

    fun setData(isLottie: Boolean, url: String, clickListener: View.OnClickListener? = null) {
        removeAllViews()
        var view: AppCompatImageView
        if (isLottie) {
            var lottieAnimationView = LottieAnimationView(context)
            lottieAnimationView.id = R.id.a1
            view = lottieAnimationView
            // -1 makes the animation repeat without end.
            lottieAnimationView.repeatCount = -1
            lottieAnimationView.play(url)
        } else {
            val imageView = CornerImageView(context)
            imageView.id = R.id.Z0
            view = imageView
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageLoadUtil.getInstance().displayImage(url, view)
        }
        // The listener goes on this frame, not the child, and passing null keeps any listener set
        // by an earlier call.
        clickListener?.let {
            this.setOnClickListener(clickListener)
        }
        addView(view)
    }

    fun setScaleType(scaleType: ImageView.ScaleType) {
        val cornerImageView = findViewById<CornerImageView>(R.id.Z0)
        cornerImageView?.scaleType = scaleType
    }
}
