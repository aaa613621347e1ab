/*
 * Base class whose callbacks cover progress, titles, console messages, custom views and file
 * choosers. Each default does nothing or returns a neutral value, so subclasses override only what
 * they need.
 */
package com.rendavel.web.webkit

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import com.rendavel.web.RendavelWebView
import com.rendavel.web.model.ConsoleMessage

/**
 * Wrapper for android.webkit.WebChromeClient / X5 WebChromeClient.
 *
 * Open class; subclasses override selected callbacks.
 */
open class WebChromeClient {
    open fun onProgressChanged(webView: RendavelWebView?, newProgress: Int) {}

    open fun onReceivedTitle(webView: RendavelWebView?, title: String?) {}

    /**
     * Returns the caller-supplied fallback unchanged, so without an override the outcome stays
     * whatever the caller chose.
     */
    open fun onConsoleMessage(consoleMessage: com.rendavel.web.model.ConsoleMessage, fallback: Boolean): Boolean {
        return fallback
    }

    open fun onShowCustomView(view: View?, callback: () -> Unit) {}
    open fun onHideCustomView() {}

    /**
     * By default this returns false and leaves uploadFiles untouched.
     */
    open fun onShowFileChooser(
        webView: RendavelWebView?,
        uploadFiles: ValueCallback<Array<Uri>>?,
        params: FileChooserParams?,
    ): Boolean = false

    @Suppress("UNUSED_PARAMETER")
    open fun openFileChooser(uploadFile: ValueCallback<Uri>?, acceptType: String?, capture: String?) {}

    open fun getDefaultVideoPoster(): Bitmap? = null
}
