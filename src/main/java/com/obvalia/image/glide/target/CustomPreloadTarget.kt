/*
 * Preloads a resource into memory without a view and then releases its own request. When the
 * resource arrives and the request is complete, the target posts itself to a main-looper Handler,
 * and the Handler calls clear to remove the request through the RequestManager the target was
 * built with. Instances come only from obtain.
 */
package com.obvalia.image.glide.target

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper

import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class CustomPreloadTarget<Z> private constructor(
    private val requestManager: RequestManager,
    width: Int,
    height: Int
) : CustomTarget<Z>(width, height) {

    fun clear() {
        try {
            requestManager.clear(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onLoadCleared(placeholder: Drawable?) {

    }


    override fun onResourceReady(resource: Z & Any, transition: Transition<in Z>?) {
        // The clear is skipped when the request is not yet complete or the resource is a Bitmap
        // that is already recycled; it runs in a later main-thread message, not inside this
        // callback.
        if (request != null && request!!.isComplete && (resource as? Bitmap)?.isRecycled != true) {
            HANDLER.obtainMessage(MESSAGE_CLEAR, this).sendToTarget()
        }
    }

    companion object {
        private const val MESSAGE_CLEAR = 1

        fun <Z> obtain(
            requestManager: RequestManager, width: Int,
            height: Int
        ): CustomPreloadTarget<Z> {
            return CustomPreloadTarget(requestManager, width, height)
        }

        // Clears finished preload requests on the main thread
        private val HANDLER = Handler(Looper.getMainLooper()) { msg ->
            if (msg.what == MESSAGE_CLEAR) {
                (msg.obj as CustomPreloadTarget<*>).clear()
                return@Handler true
            }
            false
        }
    }
}
