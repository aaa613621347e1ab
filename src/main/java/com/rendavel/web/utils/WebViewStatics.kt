package com.rendavel.web.utils

import android.os.SystemClock
import android.util.Log
import com.rendavel.web.RendavelWebView
import java.util.WeakHashMap

/**
 * Load statistics of web pages, written to the log: how long each page took from start to
 * finish, and the errors it met.
 */
object WebViewStatics {
    private const val TAG = "WebViewStatics"
    private val startTimes = WeakHashMap<RendavelWebView, Long>()

    @JvmStatic
    fun onPageStarted(webView: RendavelWebView?, url: String?) {
        if (webView == null) return
        synchronized(startTimes) { startTimes[webView] = SystemClock.elapsedRealtime() }
    }

    @JvmStatic
    fun onPageFinished(webView: RendavelWebView?, url: String?) {
        if (webView == null) return
        val start = synchronized(startTimes) { startTimes.remove(webView) } ?: return
        Log.i(TAG, "page loaded in ${SystemClock.elapsedRealtime() - start} ms: $url")
    }

    @JvmStatic
    fun onReceivedError(webView: RendavelWebView?, url: String?, errorCode: Int, description: String?) {
        Log.w(TAG, "page error $errorCode ($description): $url")
    }
}
