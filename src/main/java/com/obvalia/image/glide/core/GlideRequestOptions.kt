/*
 * Turns ImageOptions into Glide RequestOptions and attaches per-request extras. The Context
 * overload sets placeholders, caching, size and format, and builds one ordered transformation
 * chain. The ImageView overload calls it, then adds an optional scale that matches the view's
 * ScaleType, but only if no transformation was set. The other helpers act on a model or a
 * RequestBuilder: they register a progress listener or switch-host URL for http(s) strings, and
 * add thumbnails.
 */
package com.obvalia.image.glide.core

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.RequestOptions
import com.obvalia.image.glide.load.SwitchHostManager
import com.obvalia.image.glide.progress.ProgressManager
import com.obvalia.image.glide.tranform.BlurBitmapTransformation
import com.obvalia.image.glide.tranform.BorderTransformation
import jp.wasabeef.glide.transformations.CropCircleWithBorderTransformation as CircleBitmapTransformation
import com.obvalia.image.glide.tranform.GrayscaleBitmapTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import com.obvalia.image.glide.utils.isHttpOrHttps

object GlideRequestOptions {

    fun getRequestOptions(imageView: ImageView, options: ImageOptions<*>): RequestOptions {
        var requestOptions = getRequestOptions(context = imageView.context, options = options)
        // View scaling applies only when the built options have no transformation, so any
        // centerCrop, fitCenter or transform list from ImageOptions wins. For example, a
        // CENTER_CROP view with plain options gets optionalCenterCrop, while CENTER or MATRIX
        // reach the empty branch and add nothing.
        if (!requestOptions.isTransformationSet && requestOptions.isTransformationAllowed && imageView.scaleType != null) {
            when (imageView.scaleType!!) {
                ScaleType.CENTER_CROP -> requestOptions = requestOptions.clone().optionalCenterCrop()
                ScaleType.FIT_CENTER, ScaleType.FIT_START, ScaleType.FIT_END -> requestOptions =
                    requestOptions.clone().optionalFitCenter()

                ScaleType.FIT_XY, ScaleType.CENTER_INSIDE -> requestOptions =
                    requestOptions.clone().optionalCenterInside()
                else -> {}
            }
        }
        return requestOptions
    }


    /**
     * The calls below change this fresh instance in place and ignore what they return, which is
     * why the CheckResult lint is suppressed.
     */
    @SuppressLint("CheckResult")
    fun getRequestOptions(context: Context, options: ImageOptions<*>): RequestOptions {
        //当使用自定义的Transformations时，Glide的DiskCache缓存的默认的图片不是处理以后的。
        //如果想缓存处理以后的图片，需要使用DiskCacheStrategy.RESOURCE
        val requestOptions = RequestOptions()
        val drawableOptions = options.drawableOptions
        // A drawable takes precedence over a resource id, and an id of 0 counts as unset; error
        // and fallback follow the same rule.
        if (drawableOptions.placeHolderDrawable != null) {
            requestOptions.placeholder(drawableOptions.placeHolderDrawable)
        } else if (drawableOptions.placeHolderResId != 0) {
            requestOptions.placeholder(drawableOptions.placeHolderResId)
        }
        if (drawableOptions.errorDrawable != null) {
            requestOptions.error(drawableOptions.errorDrawable)
        } else if (drawableOptions.errorResId != 0) {
            requestOptions.error(drawableOptions.errorResId)
        }
        if (drawableOptions.fallbackDrawable != null) {
            requestOptions.fallback(drawableOptions.fallbackDrawable)
        } else if (drawableOptions.fallbackResId != 0) {
            requestOptions.fallback(drawableOptions.fallbackResId)
        }
        requestOptions.diskCacheStrategy(options.diskCacheStrategy)
        requestOptions.priority(options.priority)
        requestOptions.skipMemoryCache(options.skipMemoryCache)
        if (options.size != null) {
            requestOptions.override(options.size!!.width, options.size!!.height)
        }
        requestOptions.format(options.format)
        // Nothing enables animation when isAnim is true; it is only switched off when false.
        if (!options.isAnim) {
            requestOptions.dontAnimate()
        }
        // These single transforms survive only if the list below stays empty, because transform()
        // replaces them; that is why the matching scaler is prepended there.
        if (options.centerCrop) {
            requestOptions.centerCrop()
        }
        if (options.isFitCenter) {
            requestOptions.fitCenter()
        }
        // If this list stays empty, transform() is never called.
        val transformations = mutableListOf<Transformation<Bitmap>>()
        //设置高斯模糊
        if (options.isBlur != null) {
            // Blur, then circle or border, then gray, then rounded corners are collected and
            // applied together by one call, in that order.
            transformations.add(
                BlurBitmapTransformation(
                    context, options.isBlur!!.blurRadius,
                    options.isBlur!!.blurSampling
                )
            )
        }

        //设置CircleBitmapTransformation、BorderTransformation的border属性
        if (options.isCircle || options.isBorder != null) {
            // Circle wins over a plain border. Without border options, width and color default to
            // 0, so isCircle alone gives a circle crop with a 0-width border.
            if (options.isCircle) {
                transformations.add(
                    CircleBitmapTransformation(
                        if (options.isBorder != null) options.isBorder!!.borderWidth else 0,
                        if (options.isBorder != null) options.isBorder!!.borderColor else 0
                    )
                )
            } else {
                transformations.add(
                    BorderTransformation(
                        if (options.isBorder != null) options.isBorder!!.borderWidth else 0,
                        if (options.isBorder != null) options.isBorder!!.borderColor else 0
                    )
                )
            }
        }
        //灰色处理
        if (options.isGray) {
            transformations.add(GrayscaleBitmapTransformation())
        }
        //是否设置圆角。如果ScaleType是FIT_CENTER、CENTER_INSIDE、CENTER、CENTER_CROP，
        //则先使用CenterCrop再做圆角，其他只做圆角
        if (options.isRoundedCorners != null) {
            // The scale type comes from the rounded-corner options, not the ImageView. For
            // example, CENTER_INSIDE adds CenterCrop then RoundedCorners, while FIT_XY adds only
            // RoundedCorners; the margin is always 0.
            val scaleType = options.isRoundedCorners!!.scaleType
            var centerCrop: CenterCrop? = null
            if (scaleType === ScaleType.FIT_CENTER || scaleType === ScaleType.CENTER_INSIDE ||
                scaleType === ScaleType.CENTER || scaleType === ScaleType.CENTER_CROP
            ) {
                centerCrop = CenterCrop()
            }
            if (centerCrop == null) {
                transformations.add(
                    RoundedCornersTransformation(
                        options.isRoundedCorners!!.roundRadius,
                        0,
                        options.isRoundedCorners!!.cornerType
                    )
                )
            } else {
                transformations.add(centerCrop)
                transformations.add(
                    RoundedCornersTransformation(
                        options.isRoundedCorners!!.roundRadius,
                        0,
                        options.isRoundedCorners!!.cornerType
                    )
                )
            }
        }

        //额外添加的transformations
        if (options.transformations != null) {
            // The array is added to the collected transformations, which are applied in one call.
            transformations.addAll(options.transformations!!)
        }
        if (transformations.isNotEmpty()) {
            // Fit center takes precedence when both flags are set. For example, centerCrop with
            // isGray yields [CenterCrop, Grayscale].
            if (options.isFitCenter) {
                transformations.add(0, FitCenter())
            } else if (options.centerCrop) {
                transformations.add(0, CenterCrop())
            }
            requestOptions.transform(*transformations.toTypedArray())
        }

        return requestOptions
    }

    fun addProgressListener(model: Any?, options: ImageOptions<*>) {
        // Only http or https String models with a listener are tracked, keyed by the URL string,
        // in the same ProgressManager whose interceptor AppGlideModuleIml passes to the network
        // layer.
        if (options.onProgressListener != null && model is String && (model as String?).isHttpOrHttps()
        ) {
            ProgressManager.addListener((model as String?)!!, options.onProgressListener!!)
        }
    }

    /**
     * Reified T lets the thumbnail request load the same resource class as the main builder. A
     * multiplier is applied only when above 0, and both calls run when both options are set.
     */
    inline fun <reified T> addThumbnail(
        context: Context,
        requestBuilder: RequestBuilder<T>,
        options: ImageOptions<*>
    ) {
        if (options.thumbnail > 0) {
            requestBuilder.thumbnail(options.thumbnail)
        }
        if (options.thumbnailUrl != null) {
            val manager = Glide.with(context)
            requestBuilder.thumbnail(manager.`as`(T::class.java).load(options.thumbnailUrl))
        }
    }

    /**
     * Only an http or https String with openSwitchHost enabled is registered; other models are
     * ignored.
     */
    fun openSwitchHost(model: Any?, options: ImageOptions<*>) {
        if (model is String) {
            if ((model as String?).isHttpOrHttps()) {
                if (options.openSwitchHost) {
                    SwitchHostManager.addSwitchHostUrl(model as String?)
                }
            }
        }
    }
}
