/*
 * Shows a page in a WebView, opened by route with title and url extras. initViews checks the url
 * through PrivacyWebNavigationPolicy and UrlUtil and finishes the screen if the url is rejected.
 * Otherwise it installs the clients and loads the page. Tapped links are filtered by the same
 * policy, offered to the router, then to an external browser. onDestroy tears down the WebView
 * once through PrivacyWebReleaseGate, and each callback checks that gate before touching views.
 */
package com.obvalia.web.privacy

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.web.R
import com.obvalia.web.databinding.ActivityPrivacyWebBinding
import com.obvalia.web.utils.UrlUtil
import kotlin.jvm.JvmField

@Route(path = "/webview/web/privacy")
class PrivacyWebActivity: BaseBindingActivity<PrivacyModel, ActivityPrivacyWebBinding>() {
    @Autowired(name = "title", desc = "页面标题，显示在导航栏上")
    @JvmField
    var title: String? = null

    @Autowired(name = "url", desc = "当前页面地址")
    @JvmField
    var url: String? = null
    private val releaseGate = PrivacyWebReleaseGate()
    override fun getLayoutResId(): Int = R.layout.activity_privacy_web

    override fun initData(): Boolean {
        // Fills the @Autowired title and url fields from the route's extras.
        ARouter.getInstance().inject(this)
        return true
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initViews() {
        val webView = mBindingView.webView
        webView.settings.apply {
            // Compatibility mode lets a secure page load some insecure subresources instead of
            // blocking all of them.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            loadWithOverviewMode = true
            useWideViewPort = true
            javaScriptEnabled = true
            domStorageEnabled = true
            displayZoomControls = false
            builtInZoomControls = false
            // A fixed 100 percent keeps page text from following the system font scale.
            textZoom = 100
            loadsImagesAutomatically = true
        }
        // Only an absolute http or https URL with a host passes. Null, relative or other schemes
        // finish the activity before any client is set or anything loads.
        val initialUrl = PrivacyWebNavigationPolicy.initialUrl(url)
        if (initialUrl == null || UrlUtil.isForbiddenUrl(initialUrl)) {
            finish()
            return
        }
        // The clients are set before loadUrl, so the first page's links and title already go
        // through them.
        webView.webViewClient = createWebViewClient()
        webView.webChromeClient = createWebChromeClient()
        webView.loadUrl(initialUrl)
    }

    private fun createWebViewClient(): WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // Returning true cancels the load. After release, or while the activity is ending,
            // every navigation is dropped.
            if (releaseGate.isReleased || isFinishing || isDestroyed) return true
            // The result is null for input that is missing, relative, has control characters, uses
            // a blocked scheme, or is http(s) without a host.
            val destination = PrivacyWebNavigationPolicy.destinationUrl(request?.url?.toString())
                ?: return true
            if (UrlUtil.isForbiddenUrl(destination)) return true
            val params = Param()
            params.put("method", "openInBrowser")
            params.put("url", destination)
            // The router gets the destination in a Param with method "openInBrowser"; its result
            // says whether it took the URL.
            val handled = RouterConstants.openUrl(
                this@PrivacyWebActivity,
                "/app/web/open/in/browser",
                params
            ).result
            // A destination the router handled is done. A web URL the router did not handle stays
            // in this WebView. Every other destination goes to
            // AndroidPlatformUtil.openUrlInBrowserOrThrow. If that throws, the WebView loads the URL
            // itself.
            if (handled) return true
            if (PrivacyWebNavigationPolicy.isWebUrl(destination) && !handled) return false
            return try {
                AndroidPlatformUtil.openUrlInBrowserOrThrow(this@PrivacyWebActivity, destination)
                true
            } catch (_: Exception) {
                false
            }
        }
    }

    private fun createWebChromeClient(): WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, docTitle: String?) {
            super.onReceivedTitle(view, docTitle)
            if (releaseGate.isReleased || isFinishing || isDestroyed) return
            docTitle?.let { mBindingView.navBar.setTitle(it) }
        }
    }

    /**
     * Steps back through page history while the WebView is not yet released and has history;
     * otherwise returns false.
     */
    override fun onBackNavigationRequested(): Boolean {
        return if (!releaseGate.isReleased && mBindingView.webView.canGoBack()) {
            mBindingView.webView.goBack()
            true
        } else {
            false
        }
    }

    /**
     * The clients are replaced first, so no callback reaches the activity during teardown. Each
     * step sits in runCatching, so one failure does not skip the rest. The gate makes repeat calls
     * do nothing.
     */
    private fun releaseWebView() {
        releaseGate.release {
            val webView = mBindingView.webView
            runCatching { webView.webViewClient = WebViewClient() }
            runCatching { webView.webChromeClient = WebChromeClient() }
            runCatching { webView.stopLoading() }
            runCatching { webView.clearHistory() }
            runCatching { (webView.parent as? ViewGroup)?.removeView(webView) }
            runCatching { webView.removeAllViews() }
            runCatching { webView.destroy() }
        }
    }

    /**
     * The WebView is released before super.onDestroy runs.
     */
    override fun onDestroy() {
        releaseWebView()
        super.onDestroy()
    }

    companion object {
        const val INTENT_TITLE = "title"
        const val INTENT_URL = "url"
    }
}
