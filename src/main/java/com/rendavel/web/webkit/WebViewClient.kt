/*
 * Open base class for page-load callbacks on RendavelWebView, where every hook is a no-op by
 * default so subclasses override only what they need. The defaults return false from
 * shouldOverrideUrlLoading and null from shouldInterceptRequest.
 */
package com.rendavel.web.webkit

import android.graphics.Bitmap
import com.rendavel.web.RendavelWebView

open class WebViewClient {
    open fun shouldOverrideUrlLoading(webView: RendavelWebView?, url: String?): Boolean {
        return false
    }

    open fun onPageStarted(webView: RendavelWebView?, url: String?, favicon: Bitmap?) {
    }

    open fun onPageFinished(webView: RendavelWebView?, url: String?) {
    }

    /**
     * onReceivedError has two overloads, one taking a code, description and URL and one taking
     * request and error objects; each has its own empty default.
     */
    open fun onReceivedError(webView: RendavelWebView?, errorCode: Int, description: String?, failingUrl: String?) {
    }

    open fun onReceivedError(
        webView: RendavelWebView?,
        request: WebResourceRequest?,
        webResourceError: WebResourceError?
    ) {
    }

    open fun onReceivedSslError(
        webView: RendavelWebView?,
        sslErrorHandler: SslErrorHandler?,
        sslError: SslError?
    ) {
    }

    open fun shouldInterceptRequest(
        webView: RendavelWebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        return null
    }

    open fun onReceivedHttpError(
        webView: RendavelWebView?,
        request: WebResourceRequest?,
        response: WebResourceResponse?
    ) {
    }

    /**
     * Unlike the other hooks, url is non-null and no view is passed.
     */
    open fun onDetectedBlankScreen(url: String, status: Int) {
    }
}
