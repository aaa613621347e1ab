/*
 * Wraps one Android WebView behind the RendavelWebViewDelegate interface and turns library-side
 * clients and listeners into platform adapters. Setters, script evaluation and destroy go through
 * a SysDelegateLifecycleGate that is also handed to every adapter built here, so closing it on
 * destroy drops later setter calls and adapter callbacks together. Adapters read rendavelView when
 * they are built, so setRendavelWebView has to run before setWebChromeClient and setWebViewClient.
 * Navigation, loading and pause or resume methods forward straight to the WebView without
 * consulting the gate.
 */
package com.rendavel.web.sys;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.rendavel.web.RendavelWebView;
import com.rendavel.web.RendavelWebViewDelegate;
import com.rendavel.web.webkit.DownloadListener;
import com.rendavel.web.webkit.HitTestResult;
import com.rendavel.web.webkit.ValueCallback;
import com.rendavel.web.webkit.WebChromeClient;
import com.rendavel.web.webkit.WebSettings;
import com.rendavel.web.webkit.WebViewClient;

import java.util.Map;

public class RendavelSysWebViewDelegate implements RendavelWebViewDelegate {
    /**
     * Created once in the constructor and never replaced; getView returns this same instance.
     */
    private final WebView webView;
    /**
     * Shared with each adapter and download listener wrapper, so closing it once silences all of
     * them.
     */
    private final SysDelegateLifecycleGate lifecycleGate = new SysDelegateLifecycleGate();
    /**
     * Null until setRendavelWebView runs, and reset to null by releaseWebView during destroy.
     */
    private RendavelWebView rendavelView;

    public RendavelSysWebViewDelegate(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        webView = new WebView(context, attrs, defStyleAttr);
        // Focusable in touch mode lets a tap give the view focus, for example before typing into a
        // page's text field.
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
    }

    /**
     * Adapters copy rendavelView when they are built. Call setRendavelWebView before setting
     * clients, or existing adapters keep passing the earlier view, possibly null.
     */
    private void setRendavelView(final RendavelWebView nextView) {
        rendavelView = nextView;
    }

    /**
     * Runs inside closeOnce after the gate is already closed. The nested finally blocks keep each
     * later detach step and the final destroy running even if an earlier step throws, and the
     * listener and clients are detached before destroy so the WebView stops calling into adapters.
     */
    private void releaseWebView() {
        rendavelView = null;
        try {
            webView.setDownloadListener(null);
        } finally {
            try {
                webView.setWebChromeClient(null);
            } finally {
                try {
                    webView.setWebViewClient(null);
                } finally {
                    webView.destroy();
                }
            }
        }
    }

    /**
     * Results arriving after destroy are dropped by the gate; a null callback is accepted and
     * ignored.
     */
    private void dispatchJsResult(final ValueCallback callback, final String value) {
        lifecycleGate.deliverValue(callback, value);
    }

    private void evaluateScript(final String script, final ValueCallback callback) {
        // The WebView returns the result asynchronously, so the gate is checked again on arrival,
        // not only when the script is sent.
        webView.evaluateJavascript(script, result -> dispatchJsResult(callback, result));
    }

    /**
     * A null listener clears the platform listener instead of wrapping null.
     */
    private void applyDownloadListener(final DownloadListener listener) {
        if (listener == null) {
            webView.setDownloadListener(null);
        } else {
            webView.setDownloadListener(new SysDownloadListenerAdapter(listener, lifecycleGate));
        }
    }

    private void applyChromeClient(final WebChromeClient chromeClient) {
        if (chromeClient == null) {
            webView.setWebChromeClient(null);
        } else {
            // Captures the current rendavelView and the shared gate.
            webView.setWebChromeClient(new SysWebChromeClientAdapter(rendavelView, chromeClient, lifecycleGate));
        }
    }

    private void applyViewClient(final WebViewClient viewClient) {
        if (viewClient == null) {
            webView.setWebViewClient(null);
        } else {
            // Like the chrome client, rendavelView is read now, not when callbacks fire.
            webView.setWebViewClient(new SysWebViewClientAdapter(rendavelView, viewClient, lifecycleGate));
        }
    }

    @Override
    public boolean isCustomKernel() {
        // Reports false because every call here goes to the platform android.webkit.WebView.
        return false;
    }

    @Override
    public void addJavascriptInterface(final Object obj, final String name) {
        webView.addJavascriptInterface(obj, name);
    }

    @Override
    public void setWebChromeClient(final WebChromeClient client) {
        lifecycleGate.runIfActive(() -> applyChromeClient(client));
    }

    @Override
    public void setWebViewClient(final WebViewClient client) {
        lifecycleGate.runIfActive(() -> applyViewClient(client));
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    @Override
    public void clearCache(final boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public boolean isDestroyed() {
        return lifecycleGate.isClosed();
    }

    @Override
    public void destroy() {
        // Only the first call releases the WebView; later calls do nothing, and isDestroyed
        // reports true from then on.
        lifecycleGate.closeOnce(this::releaseWebView);
    }

    @Override
    public void evaluateJavascript(final String script, final ValueCallback callback) {
        lifecycleGate.runIfActive(() -> evaluateScript(script, callback));
    }

    @Override
    public void setDownloadListener(final DownloadListener downloadListener) {
        lifecycleGate.runIfActive(() -> applyDownloadListener(downloadListener));
    }

    @Override
    public void setRendavelWebView(final RendavelWebView rendavelWebView) {
        // Ignored after destroy, so a closed delegate cannot take a new view.
        lifecycleGate.runIfActive(() -> setRendavelView(rendavelWebView));
    }

    @Override
    public String getTitle() {
        return webView.getTitle();
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void goForward() {
        webView.goForward();
    }

    @Override
    public void setWebContentsDebuggingEnabled(final boolean enable) {
        // Static platform call: it switches debugging for every WebView in the app process, not
        // only this one.
        WebView.setWebContentsDebuggingEnabled(enable);
    }

    @Override
    public HitTestResult getHitTestResult() {
        final WebView.HitTestResult result = webView.getHitTestResult();
        // The platform may return null, so conversion is skipped and null is returned.
        return result != null ? HitTestResult.fromAndroid(result) : null;
    }

    @Override
    public WebSettings getSettings() {
        return WebSettings.fromAndroid(webView.getSettings());
    }

    @Override
    public void loadData(final String data, final String mimeType, final String encoding) {
        webView.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadUrl(final String url) {
        webView.loadUrl(url);
    }

    @Override
    public void loadUrl(final String url, final Map<String, String> additionalHttpHeaders) {
        webView.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void onPause() {
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
    }

    @Override
    public void pauseTimers() {
        webView.pauseTimers();
    }

    @Override
    public WebView getView() {
        return webView;
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public void removeJavascriptInterface(final String interfaceName) {
        webView.removeJavascriptInterface(interfaceName);
    }

    @Override
    public void resumeTimers() {
        webView.resumeTimers();
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }
}
