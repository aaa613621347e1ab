/*
 * Reads and writes the MIME type, encoding, status, headers and body of a response held as a
 * platform WebResourceResponse or as another object handled through reflection. Getters try the
 * platform object first, then a same-named reflected getter. Setters touch only the object that is
 * present, because the safe call or the null check in x5Call skips the absent side.
 */
package com.rendavel.web.webkit

import java.io.InputStream

/**
 * Wrapper for android.webkit.WebResourceResponse / X5 equivalent.
 */
class WebResourceResponse private constructor(
    private val androidResponse: android.webkit.WebResourceResponse?,
    private val x5Response: Any?,
) {
    private fun x5Call(methodName: String, vararg args: Any?): Any? {
        val r = x5Response ?: return null
        return try {
            val m = r.javaClass.methods.firstOrNull {
                it.name == methodName && it.parameterTypes.size == args.size
            }
            m?.invoke(r, *args)
        } catch (t: Throwable) {
            null
        }
    }

    fun getMimeType(): String? = androidResponse?.mimeType
        ?: (x5Call("getMimeType") as? String)

    fun getEncoding(): String? = androidResponse?.encoding
        ?: (x5Call("getEncoding") as? String)

    /**
     * Falls back to 0 when neither side yields an Int status.
     */
    fun getStatusCode(): Int = androidResponse?.statusCode
        ?: (x5Call("getStatusCode") as? Int)
        ?: 0

    fun getReasonPhrase(): String? = androidResponse?.reasonPhrase
        ?: (x5Call("getReasonPhrase") as? String)

    @Suppress("UNCHECKED_CAST")
    fun getResponseHeaders(): Map<String, String>? = androidResponse?.responseHeaders
        ?: (x5Call("getResponseHeaders") as? MutableMap<String, String>)

    fun getData(): InputStream? = androidResponse?.data
        ?: (x5Call("getData") as? InputStream)

    fun setMimeType(mimeType: String?) {
        androidResponse?.mimeType = mimeType
        x5Call("setMimeType", mimeType)
    }

    fun setEncoding(encoding: String?) {
        androidResponse?.encoding = encoding
        x5Call("setEncoding", encoding)
    }

    fun setData(data: InputStream?) {
        androidResponse?.data = data
        x5Call("setData", data)
    }

    fun setResponseHeaders(headers: Map<String, String>?) {
        androidResponse?.responseHeaders = headers
        x5Call("setResponseHeaders", headers)
    }

    fun setStatusCodeAndReasonPhrase(statusCode: Int, reasonPhrase: String?) {
        androidResponse?.let {
            // When reasonPhrase is null, the platform setter is skipped, so the platform status
            // code stays unchanged. The reflected call instead receives an empty string in place
            // of null.
            if (reasonPhrase != null) it.setStatusCodeAndReasonPhrase(statusCode, reasonPhrase)
        }
        x5Call("setStatusCodeAndReasonPhrase", statusCode, reasonPhrase ?: "")
    }

    /**
     * Returns the platform response if one is held, otherwise the reflected object. For instances
     * built by the factories this is never null.
     */
    fun unwrap(): Any? = androidResponse ?: x5Response

    companion object {
        @JvmStatic
        fun fromAndroid(response: android.webkit.WebResourceResponse?): WebResourceResponse? =
            response?.let { WebResourceResponse(it, null) }

        @JvmStatic
        fun fromX5(response: Any?): WebResourceResponse? =
            response?.let { WebResourceResponse(null, it) }
    }
}
