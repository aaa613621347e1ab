/*
 * Exposes the URL, frame, redirect, gesture, method and headers of a request. Each is read from
 * the platform request when one is held, otherwise by calling the same-named method reflectively
 * on the other object.
 */
package com.rendavel.web.webkit

import android.net.Uri

/**
 * Wrapper for android.webkit.WebResourceRequest / X5 equivalent.
 */
class WebResourceRequest private constructor(
    private val androidRequest: android.webkit.WebResourceRequest?,
    private val x5Request: Any?,
) {
    /**
     * Matches only by name and argument count and uses the first match. Failed lookups or calls
     * become null.
     */
    private fun x5Call(methodName: String, vararg args: Any?): Any? {
        val r = x5Request ?: return null
        return try {
            val m = r.javaClass.methods.firstOrNull {
                it.name == methodName && it.parameterTypes.size == args.size
            }
            m?.invoke(r, *args)
        } catch (t: Throwable) { null }
    }

    fun getUrl(): Uri? = androidRequest?.url ?: (x5Call("getUrl") as? Uri)

    /**
     * Each boolean query falls back to false when the reflected result is missing or not a
     * Boolean. A failed lookup therefore reads as a non-main-frame, non-redirect request without a
     * gesture.
     */
    fun isForMainFrame(): Boolean =
        androidRequest?.isForMainFrame ?: (x5Call("isForMainFrame") as? Boolean) ?: false

    fun isRedirect(): Boolean =
        androidRequest?.isRedirect ?: (x5Call("isRedirect") as? Boolean) ?: false

    fun hasGesture(): Boolean =
        androidRequest?.hasGesture() ?: (x5Call("hasGesture") as? Boolean) ?: false

    fun getMethod(): String? =
        androidRequest?.method ?: (x5Call("getMethod") as? String)

    /**
     * The cast to a string map is unchecked, so the key and value types of a reflected map are not
     * verified here.
     */
    @Suppress("UNCHECKED_CAST")
    fun getRequestHeaders(): Map<String, String>? =
        androidRequest?.requestHeaders ?: (x5Call("getRequestHeaders") as? Map<String, String>)

    companion object {
        @JvmStatic
        fun fromAndroid(request: android.webkit.WebResourceRequest?): WebResourceRequest? =
            request?.let { WebResourceRequest(it, null) }

        @JvmStatic
        fun fromX5(request: Any?): WebResourceRequest? =
            request?.let { WebResourceRequest(null, it) }
    }
}
