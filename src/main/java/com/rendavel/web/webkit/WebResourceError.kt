/*
 * Reads the description and error code of a load error from a platform WebResourceError or from
 * another object through reflection. Fixed defaults apply when neither side yields a value.
 */
package com.rendavel.web.webkit

/**
 * Wrapper for android.webkit.WebResourceError / X5 equivalent.
 */
class WebResourceError private constructor(
    private val androidError: android.webkit.WebResourceError?,
    private val x5Error: Any?,
) {
    /**
     * Takes the first public method matching the name and argument count. A missing method or any
     * thrown error yields null.
     */
    private fun x5Call(methodName: String, vararg args: Any?): Any? {
        val e = x5Error ?: return null
        return try {
            val m = e.javaClass.methods.firstOrNull {
                it.name == methodName && it.parameterTypes.size == args.size
            }
            m?.invoke(e, *args)
        } catch (t: Throwable) { null }
    }

    fun getDescription(): CharSequence =
        androidError?.description ?: (x5Call("getDescription") as? CharSequence) ?: ""

    /**
     * The platform code is used first, then a reflected Int. Otherwise the result is -1, for
     * example when a reflected result is not an Int.
     */
    fun getErrorCode(): Int =
        androidError?.errorCode ?: (x5Call("getErrorCode") as? Int) ?: -1

    companion object {
        @JvmStatic
        fun fromAndroid(e: android.webkit.WebResourceError?): WebResourceError? =
            e?.let { WebResourceError(it, null) }

        @JvmStatic
        fun fromX5(e: Any?): WebResourceError? =
            e?.let { WebResourceError(null, it) }
    }
}
