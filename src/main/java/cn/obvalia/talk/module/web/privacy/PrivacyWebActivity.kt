/*
 * Displays a web page given by intent extras inside a WebView and keeps link navigation within it.
 * open() puts the url and title extras on the intent, initData reads them into fields, and
 * initViews then configures the WebView and loads that url, so initData must run first. Page
 * titles reported by the WebChromeClient replace the nav bar's left text, and both the system back
 * key and the nav bar back view step back through WebView history before leaving.
 */
package cn.obvalia.talk.module.web.privacy

import android.content.Context
import android.content.Intent
import android.os.Build
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import app.web.resources.R
import app.web.resources.databinding.ActivityPrivacyWebBinding

import common.base.ui.mvvm.activity.BaseActivity

class PrivacyWebActivity : BaseActivity<PrivacyModel, ActivityPrivacyWebBinding>() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_privacy_web
    }

    override fun initData(): Boolean {
        // getStringExtra yields null when the extra is absent, leaving url null.
        url = intent.getStringExtra(INTENT_URL)
        title = intent.getStringExtra(INTENT_TITLE)
        return true
    }

    override fun initViews() {
        val webSetting = mBindingView.webView.settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources; the setter exists
            // only from Lollipop on.
            webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webSetting.loadWithOverviewMode = true
        webSetting.useWideViewPort = true
        webSetting.javaScriptEnabled = true
        webSetting.domStorageEnabled = true
        webSetting.displayZoomControls = false
        webSetting.builtInZoomControls = false
        // Fixed at 100 so page text ignores the system font scale.
        webSetting.textZoom = 100
        webSetting.loadsImagesAutomatically = true
        mBindingView.webView.loadUrl(url)
        mBindingView.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Every link loads again in this same view; returning true tells the WebView not
                // to handle it itself.
                view?.loadUrl(request?.url.toString())
                return true
            }
        }
        mBindingView.webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (title != null) {
                    mBindingView.navBar.setLeftText(title)
                }
            }
        }
    }

    override fun onBackPressed() {
        if (mBindingView.webView.canGoBack()) {
            mBindingView.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun registerListeners() {
        mBindingView.navBar.backView.setOnClickListener {
            onBackPressed()
        }
    }

    private var url: String? = null
    private var title: String? = null

    companion object {
        val INTENT_URL = "url"
        val INTENT_TITLE = "title"

        fun open(context: Context, url: String, title: String) {
            val intent = Intent(context, PrivacyWebActivity::class.java)
            intent.putExtra(INTENT_URL, url)
            intent.putExtra(INTENT_TITLE, title)
            context.startActivity(intent)
        }
    }
}
