/*
 * Wraps exactly one settings backend, either a platform android.webkit.WebSettings or an untyped
 * settings object, and forwards each setter to whichever is present. The two factories are the
 * only way to build an instance and return null for null input. Platform settings are set through
 * their Kotlin properties, while the untyped object is reached through x5Call by reflection. The
 * app cache setters act only when no platform settings are held.
 */
package com.rendavel.web.webkit

import java.lang.reflect.Method

class WebSettings private constructor(
    private val androidSettings: android.webkit.WebSettings?,
    private val x5Settings: Any?
) {

    companion object {
        @JvmStatic
        fun fromAndroid(settings: android.webkit.WebSettings?): WebSettings? {
            // Passes null for the other backend, so x5Call returns at once for these instances.
            return settings?.let { WebSettings(it, null) }
        }

        @JvmStatic
        fun fromX5(settings: Any?): WebSettings? {
            return settings?.let { WebSettings(null, it) }
        }

        /**
         * Constant for setCacheMode; neither backend path checks the mode value.
         */
        const val LOAD_DEFAULT = -1
    }

    /**
     * Picks the first public method whose name and parameter count match and ignores parameter
     * types, so setTextZoom(120) finds any one-argument setTextZoom and passes the boxed 120. An
     * absent object, no matching method, or any exception thrown by the lookup or the call leaves
     * the settings unchanged with no signal to the caller.
     */
    private fun x5Call(methodName: String, vararg args: Any?) {
        x5Settings ?: return
        try {
            val method: Method = x5Settings.javaClass.methods.firstOrNull {
                it.name == methodName && it.parameterTypes.size == args.size
            } ?: return
            // The spread passes the vararg array as separate arguments; Method.invoke unboxes
            // Boolean and Int for primitive parameters.
            method.invoke(x5Settings, *args)
        } catch (_: Throwable) {
            // Reflective call failed; ignore
        }
    }

    fun setAllowFileAccess(allow: Boolean) {
        androidSettings?.allowFileAccess = allow
        x5Call("setAllowFileAccess", allow)
    }

    fun setAllowFileAccessFromFileURLs(allow: Boolean) {
        androidSettings?.allowFileAccessFromFileURLs = allow
        x5Call("setAllowFileAccessFromFileURLs", allow)
    }

    fun setAllowUniversalAccessFromFileURLs(enable: Boolean) {
        androidSettings?.allowUniversalAccessFromFileURLs = enable
        x5Call("setAllowUniversalAccessFromFileURLs", enable)
    }

    /**
     * On a platform-backed instance this call does nothing.
     */
    fun setAppCacheEnabled(enable: Boolean) {
        // Only applied to x5 settings.
        if (androidSettings == null) {
            x5Call("setAppCacheEnabled", enable)
        }
    }

    fun setAppCachePath(path: String) {
        // Only applied to x5 settings.
        if (androidSettings == null) {
            x5Call("setAppCachePath", path)
        }
    }

    fun setBlockNetworkImage(enable: Boolean) {
        androidSettings?.blockNetworkImage = enable
        x5Call("setBlockNetworkImage", enable)
    }

    fun setCacheMode(mode: Int) {
        androidSettings?.cacheMode = mode
        x5Call("setCacheMode", mode)
    }

    fun setDatabaseEnabled(enable: Boolean) {
        androidSettings?.databaseEnabled = enable
        x5Call("setDatabaseEnabled", enable)
    }

    fun setDefaultTextEncodingName(encoding: String) {
        androidSettings?.defaultTextEncodingName = encoding
        x5Call("setDefaultTextEncodingName", encoding)
    }

    fun setDomStorageEnabled(enable: Boolean) {
        androidSettings?.domStorageEnabled = enable
        x5Call("setDomStorageEnabled", enable)
    }

    fun setJavaScriptEnabled(enable: Boolean) {
        androidSettings?.javaScriptEnabled = enable
        x5Call("setJavaScriptEnabled", enable)
    }

    fun setLoadWithOverviewMode(enable: Boolean) {
        androidSettings?.loadWithOverviewMode = enable
        x5Call("setLoadWithOverviewMode", enable)
    }

    fun setMediaPlaybackRequiresUserGesture(enable: Boolean) {
        androidSettings?.mediaPlaybackRequiresUserGesture = enable
        x5Call("setMediaPlaybackRequiresUserGesture", enable)
    }

    fun setMixedContentMode(mode: Int) {
        androidSettings?.mixedContentMode = mode
        x5Call("setMixedContentMode", mode)
    }

    fun setTextZoom(percent: Int) {
        androidSettings?.textZoom = percent
        x5Call("setTextZoom", percent)
    }

    fun setUseWideViewPort(enable: Boolean) {
        androidSettings?.useWideViewPort = enable
        x5Call("setUseWideViewPort", enable)
    }
}
