/*
 * Holds the settings of one image request as mutable properties, grouped into small option classes
 * for drawables, size, blur, border and rounded corners. The border and roundedCorners lambdas run
 * once, when set, on a fresh Border or RoundedCorners stored in isBorder or isRoundedCorners. A
 * later change therefore needs a new lambda. requestListener builds an OnImageListener from a DSL
 * block, and requestBitmapListener adapts an ImageLoader callback onto it.
 */
package com.obvalia.image.glide.core

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView.ScaleType
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obvalia.image.glide.progress.OnProgressListener
import com.obvalia.image.imageloader.ImageLoader
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * What one load asks for; GlideRequestOptions turns it into Glide's RequestOptions. T is the
 * resource type of the request (Drawable or Bitmap).
 */
class ImageOptions<T> {

    /**
     * Each slot starts as a null drawable and resource id 0.
     */
    class DrawableOptions {
        var placeHolderDrawable: Drawable? = null
        var placeHolderResId = 0
        var errorDrawable: Drawable? = null
        var errorResId = 0
        var fallbackDrawable: Drawable? = null
        var fallbackResId = 0
    }

    class OverrideSize(val width: Int, val height: Int)

    class Blur {
        /**
         * Defaults when a Blur is created: radius 25, sampling 1.
         */
        var blurRadius = 25
        var blurSampling = 1
    }

    class Border {
        var borderWidth = 0
        var borderColor = 0
    }

    class RoundedCorners {
        var roundRadius = 0
        var cornerType = RoundedCornersTransformation.CornerType.ALL
        var scaleType: ScaleType = ScaleType.FIT_XY
    }

    val drawableOptions = DrawableOptions()
    /**
     * Shortcut onto drawableOptions, so setting the id here or through drawableOptions changes the
     * same value; fallbackResId below works the same way.
     */
    var placeHolderResId: Int
        get() = drawableOptions.placeHolderResId
        set(value) {
            drawableOptions.placeHolderResId = value
        }
    var fallbackResId: Int
        get() = drawableOptions.fallbackResId
        set(value) {
            drawableOptions.fallbackResId = value
        }

    var diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC
    var priority = Priority.NORMAL
    var skipMemoryCache = false
    var size: OverrideSize? = null
    var format = DecodeFormat.DEFAULT
    var isAnim = true
    var centerCrop = false
    var isFitCenter = false
    var isBlur: Blur? = null
    var circle = false
    val isCircle: Boolean
        get() = circle
    var isBorder: Border? = null
    var border: (Border.() -> Unit)? = null
        set(value) {
            field = value
            // Setting null clears isBorder as well. A non-null block builds a new Border and runs
            // on it at once: border = { borderWidth = 2 } leaves isBorder with width 2 and color
            // 0.
            isBorder = value?.let { Border().apply(it) }
        }
    var isGray = false
    var isRoundedCorners: RoundedCorners? = null
    var roundedCorners: (RoundedCorners.() -> Unit)? = null
        set(value) {
            field = value
            // As with border: null clears isRoundedCorners, and a block starts from radius 0, all
            // corners and FIT_XY before applying its changes.
            isRoundedCorners = value?.let { RoundedCorners().apply(it) }
        }
    var transformations: Array<out Transformation<Bitmap>>? = null
    var onProgressListener: OnProgressListener? = null
    var thumbnail = 0f
    var thumbnailUrl: Any? = null
    var openSwitchHost = true
    var requestListener: OnImageListener<T>? = null

    fun requestListener(listener: OnImageListener<T>.() -> Unit) {
        // Each call replaces any earlier listener instead of adding to it.
        requestListener = OnImageListener<T>().apply(listener)
    }

    /**
     * Reports the load to onLoadComplete: (true, bitmap, url) on success, (false, null, url) on
     * failure; an OnLoadProcess also hears start, failure and cancel.
     */
    fun requestBitmapListener(url: String?, onLoadComplete: ImageLoader.OnLoadComplete?) {
        // With no callback, any listener set earlier stays in place.
        if (onLoadComplete == null) {
            return
        }
        val process = onLoadComplete as? ImageLoader.OnLoadProcess
        requestListener {
            onLoadStart { process?.onLoadStart(url) }
            // A success whose resource is not a Bitmap, such as a Drawable request, reports true
            // with a null bitmap.
            onSuccess { onLoadComplete.onLoadComplete(true, it as? Bitmap, url) }
            onFail {
                process?.onLoadFailed(url, it)
                onLoadComplete.onLoadComplete(false, null, url)
            }
            onLoadCanceled { process?.onLoadCancel(url) }
        }
    }
}
