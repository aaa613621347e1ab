/*
 * Passes one value to the callback this wrapper holds, either a platform ValueCallback or another
 * object reached through reflection. Which side is filled is decided by the companion factories.
 */
package com.rendavel.web.webkit

/**
 * Wrapper for android.webkit.ValueCallback / X5 ValueCallback.
 */
class ValueCallback<T> private constructor(
    private val androidCallback: android.webkit.ValueCallback<T>?,
    private val x5Callback: Any?,
) {
    fun onReceiveValue(value: T?) {
        androidCallback?.onReceiveValue(value)
        if (x5Callback != null) {
            try {
                // Uses the first public method named onReceiveValue that takes one parameter. If
                // none matches, or the call throws, the value is silently dropped.
                val method = x5Callback.javaClass.methods.firstOrNull {
                    it.name == "onReceiveValue" && it.parameterTypes.size == 1
                }
                method?.invoke(x5Callback, value)
            } catch (e: Throwable) {
            }
        }
    }

    companion object {
        @JvmStatic
        fun <T> fromAndroid(cb: android.webkit.ValueCallback<T>?): ValueCallback<T>? =
            cb?.let { ValueCallback(androidCallback = it, x5Callback = null) }

        @JvmStatic
        fun <T> fromX5(cb: Any?): ValueCallback<T>? =
            cb?.let { ValueCallback(androidCallback = null, x5Callback = it) }
    }
}
