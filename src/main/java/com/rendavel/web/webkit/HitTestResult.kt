/*
 * Presents a hit-test result from either the platform WebView or another object reached by
 * reflection. Each property uses the platform result first and otherwise calls a same-named method
 * on the other object, falling back to UNKNOWN_TYPE or null when that call fails.
 */
package com.rendavel.web.webkit

import android.webkit.WebView

class HitTestResult private constructor(
    private val androidResult: WebView.HitTestResult?,
    private val x5Result: Any?,
) {
    val type: Int
        get() {
            androidResult?.let { return it.type }
            return (x5Call("getType") as? Int) ?: UNKNOWN_TYPE
        }

    val extra: String?
        get() {
            // A platform result with a null extra falls through to x5Call, which then returns null
            // because x5Result is null.
            androidResult?.extra?.let { return it }
            return x5Call("getExtra") as? String
        }

    /**
     * Takes the first public method with a matching name and argument count, without checking
     * parameter types; a missing target, a missing method or a thrown exception all give null.
     */
    private fun x5Call(methodName: String, vararg args: Any?): Any? {
        return runCatching {
            val target = x5Result ?: return null
            val method = target.javaClass.methods.firstOrNull {
                it.name == methodName && it.parameterTypes.size == args.size
            } ?: return null
            method.invoke(target, *args)
        }.getOrNull()
    }

    companion object {
        /**
         * These codes use the same numbering as the platform WebView.HitTestResult constants, so
         * platform type values pass through unchanged.
         */
        const val UNKNOWN_TYPE = 0

        @Deprecated("This type is no longer used.")
        const val ANCHOR_TYPE = 1
        const val PHONE_TYPE = 2
        const val GEO_TYPE = 3
        const val EMAIL_TYPE = 4
        const val IMAGE_TYPE = 5

        @Deprecated("This type is no longer used.")
        const val IMAGE_ANCHOR_TYPE = 6
        const val SRC_ANCHOR_TYPE = 7
        const val SRC_IMAGE_ANCHOR_TYPE = 8
        const val EDIT_TEXT_TYPE = 9

        @JvmStatic
        fun fromAndroid(result: WebView.HitTestResult?): HitTestResult? {
            return result?.let { HitTestResult(it, null) }
        }

        @JvmStatic
        fun fromX5(result: Any?): HitTestResult? {
            return result?.let { HitTestResult(null, it) }
        }
    }
}
