/*
 * Adapts an SSL error from the platform android.net.http.SslError or from another object driven by
 * reflection. Every member calls the platform error when it is present; otherwise it invokes the
 * matching method by name and arity, returning false, -1 or null if that call fails.
 */
package com.rendavel.web.webkit

import android.net.http.SslCertificate

class SslError private constructor(
    private val androidError: android.net.http.SslError?,
    private val x5Error: Any?,
) {
    fun addError(error: Int): Boolean {
        androidError?.let { return it.addError(error) }
        // A false result can mean either that the method returned false or that the reflective
        // call failed.
        return x5Call("addError", error) as? Boolean ?: false
    }

    val certificate: SslCertificate?
        get() {
            // A platform error with a null certificate falls through to x5Call, which yields null
            // because x5Error is null.
            androidError?.certificate?.let { return it }
            return x5Call("getCertificate") as? SslCertificate
        }

    val primaryError: Int
        get() {
            androidError?.let { return it.primaryError }
            // -1 is returned when the reflected call fails or returns something other than an Int.
            return (x5Call("getPrimaryError") as? Int) ?: -1
        }

    val url: String?
        get() {
            androidError?.url?.let { return it }
            return x5Call("getUrl") as? String
        }

    fun hasError(error: Int): Boolean {
        androidError?.let { return it.hasError(error) }
        return x5Call("hasError", error) as? Boolean ?: false
    }

    /**
     * The Int argument is boxed into the vararg, so the first one-parameter method with the given
     * name is chosen whatever its parameter type; a mismatch makes invoke throw, which becomes
     * null.
     */
    private fun x5Call(methodName: String, vararg args: Any?): Any? {
        return runCatching {
            val target = x5Error ?: return null
            val method = target.javaClass.methods.firstOrNull {
                it.name == methodName && it.parameterTypes.size == args.size
            } ?: return null
            method.invoke(target, *args)
        }.getOrNull()
    }

    companion object {
        @JvmStatic
        fun fromAndroid(error: android.net.http.SslError?): SslError? {
            return error?.let { SslError(it, null) }
        }

        @JvmStatic
        fun fromX5(error: Any?): SslError? {
            return error?.let { SslError(null, it) }
        }
    }
}
