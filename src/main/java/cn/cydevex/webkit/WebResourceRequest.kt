/*
 * Implements X5's WebResourceRequest by forwarding the method, headers, URL and flags to a wrapped
 * request, so WebViewClient overloads receive this type.
 */
package cn.cydevex.webkit

import android.net.Uri

class WebResourceRequest(private val request: com.tencent.smtt.export.external.interfaces.WebResourceRequest) : com.tencent.smtt.export.external.interfaces.WebResourceRequest {
    override fun getMethod(): String? {
        return request.getMethod()
    }

    /**
     * Property syntax calls the wrapped getter, and a null result passes through unchanged.
     */
    override fun getRequestHeaders(): MutableMap<String, String>? {
        return request.requestHeaders
    }

    override fun getUrl(): Uri? {
        return request.url
    }

    override fun hasGesture(): Boolean {
        return request.hasGesture()
    }

    override fun isForMainFrame(): Boolean {
        return request.isForMainFrame()
    }

    override fun isRedirect(): Boolean {
        return request.isRedirect()
    }
}
