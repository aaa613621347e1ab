/*
 * Bridges Glide's RequestListener to an OnImageListener by forwarding failures with the exception
 * message and forwarding ready resources. Failures for string models are also reported to
 * ImageLoadUtil.callback.
 */
package com.obvalia.image.glide.core

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.obvalia.image.imageloader.ImageLoadUtil

class SimpleRequestListener<T>(private val callBack: OnImageListener<T>?): RequestListener<T> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>, isFirstResource: Boolean): Boolean {
        callBack?.getOnFailAction()?.let { it(e?.message) }
        // Non-String models skip this global report.
        if (model is String) {
            ImageLoadUtil.callback?.onLoadFailed(2, model, e?.message)
        }
        // Returning false lets Glide continue its normal handling, so the target still receives
        // the failure, and on success the resource.
        return false
    }

    override fun onResourceReady(resource: T & Any, model: Any, target: Target<T>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        callBack?.getOnSuccessAction()?.let { it(resource) }
        return false
    }

}
