package cn.cydevex.webkit

import android.graphics.Bitmap
import cn.cydevex.web.RendavelWebView
import com.tencent.smtt.sdk.WebView

/**
 * Narrows X5 callbacks to RendavelWebView. Most overrides call super first, then dispatch to an
 * open overload taking wrapped types, but only when the view is a RendavelWebView. Other views get
 * only the X5 default.
 */
open class WebViewClient : com.tencent.smtt.sdk.WebViewClient() {
    override fun onReceivedError(view: WebView?, request: com.tencent.smtt.export.external.interfaces.WebResourceRequest?, e: com.tencent.smtt.export.external.interfaces.WebResourceError?) {
        super.onReceivedError(view, request, e)
        if (view is RendavelWebView) {
            // The smart-cast view and the wrapper arguments select the RendavelWebView overload,
            // not this override.
            onReceivedError(view, request?.let { WebResourceRequest(it) }, e?.let { WebResourceError(it) })
        }
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        if (view is RendavelWebView) {
            // The view is smart-cast here, so this resolves to the RendavelWebView overload and
            // does not recurse.
            this.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Subclasses override these hooks, which run after the X5 super call.
     */
    open fun onPageFinished(view: RendavelWebView?, url: String?) {}
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (view is RendavelWebView) {
            onPageFinished(view, url)
        }
    }

    open fun onPageStarted(view: RendavelWebView?, url: String?, favicon: Bitmap?) {}
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (view is RendavelWebView) {
            this.onPageStarted(view, url, favicon)
        }
    }

    open fun onReceivedError(view: RendavelWebView?, errorCode: Int, description: String?, failingUrl: String?) { }
    open fun onReceivedError(view: RendavelWebView?, request: WebResourceRequest?, error: WebResourceError?) {}
    open fun onReceivedHttpError(view: RendavelWebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {}
    /**
     * Unlike its neighbours, this override does not call super.
     */
    override fun onReceivedHttpError(view: WebView?, request: com.tencent.smtt.export.external.interfaces.WebResourceRequest?, errorResponse: com.tencent.smtt.export.external.interfaces.WebResourceResponse?) {
        if (view is RendavelWebView) {
            onReceivedHttpError(view, request?.let { WebResourceRequest(it) }, errorResponse?.let { WebResourceResponse(it) })
        }
    }

    open fun onReceivedSslError(view: RendavelWebView?, handler: SslErrorHandler?, error: SslError?) {}
    override fun onReceivedSslError(view: WebView?, handler: com.tencent.smtt.export.external.interfaces.SslErrorHandler?, error: com.tencent.smtt.export.external.interfaces.SslError?) {
        super.onReceivedSslError(view, handler, error)
        if (view is RendavelWebView) {
            this.onReceivedSslError(view, handler?.let { SslErrorHandler(it) }, error?.let { SslError(it) })
        }
    }

    /**
     * The default false leaves the WebView to load the URL itself.
     */
    open fun shouldOverrideUrlLoading(view: RendavelWebView?, url: String?): Boolean { return false }
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Views that are not a RendavelWebView always return false.
        return view is RendavelWebView && shouldOverrideUrlLoading(view, url)
    }
}
