/*
 * Shows a Glide load result in an ImageView and times it. onLoadStarted fires the listener's start
 * action and records the start time. setResource puts a Bitmap, GifDrawable or other Drawable into
 * the view. When the result has a known byte size and the source is a String, it reports the
 * elapsed milliseconds and that size to ImageLoadUtil.callback. Clearing a load fires the
 * listener's cancel action.
 */
package com.obvalia.image.glide.target

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.ImageViewTarget
import com.obvalia.image.glide.core.OnImageListener
import com.obvalia.image.imageloader.ImageLoadUtil

class CustomImageViewTarget<Z>(
    private val url: Any?, private val imageView: ImageView,
    private val listener: OnImageListener<Z>?
) :
    ImageViewTarget<Z>(imageView) {
    /**
     * Stays zero until onLoadStarted runs, and setResource reports nothing while it is zero.
     */
    private var loadTime = 0L

    override fun onLoadCleared(placeholder: Drawable?) {
        super.onLoadCleared(placeholder)
        listener?.getOnLoadCanceledAction()?.invoke()
    }

    override fun onLoadStarted(placeholder: Drawable?) {
        super.onLoadStarted(placeholder)
        listener?.getOnLoadStartAction()?.invoke()
        loadTime = System.currentTimeMillis()
    }

    override fun setResource(resource: Z?) {
        var bitmapSize = 0
        when (resource) {
            is Bitmap -> {
                imageView.setImageBitmap(resource)
                bitmapSize = resource.byteCount
            }
            is GifDrawable -> {
                imageView.setImageDrawable(resource)
                bitmapSize = resource.size
            }
            is Drawable -> {
                imageView.setImageDrawable(resource)
            }
        }
        // A plain Drawable leaves bitmapSize at 0, so only Bitmap and GifDrawable results are
        // reported; for example, a load started at 1000 ms and set at 1250 ms reports a duration
        // of 250.
        if (loadTime != 0L && bitmapSize != 0 && url is String) {
            ImageLoadUtil.callback?.onLoadSuccess(
                2,
                url,
                bitmapSize,
                (System.currentTimeMillis() - loadTime).toInt()
            )
        }

    }

}
