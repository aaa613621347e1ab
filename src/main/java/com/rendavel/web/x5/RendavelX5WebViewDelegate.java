/*
 * Wraps one X5 WebView so the Rendavel layer can drive it through RendavelWebViewDelegate, turning
 * Rendavel listeners into X5 adapters on the way in and X5 results into Rendavel types on the way
 * out. A single X5DelegateLifecycleGate ties the parts together: the delegate and each adapter it
 * builds read the same destroyed flag, so one destroy call silences callbacks already registered
 * with X5. Call attachView before setWebChromeClient or setWebViewClient, since those adapters
 * copy the current RendavelWebView when built.
 */
package com.rendavel.web.x5;

import android.content.Context;
import android.util.AttributeSet;

import com.rendavel.web.RendavelWebView;
import com.rendavel.web.RendavelWebViewDelegate;
import com.rendavel.web.webkit.DownloadListener;
import com.rendavel.web.webkit.HitTestResult;
import com.rendavel.web.webkit.ValueCallback;
import com.rendavel.web.webkit.WebChromeClient;
import com.rendavel.web.webkit.WebSettings;
import com.rendavel.web.webkit.WebViewClient;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

/**
 * Adapts the X5 WebView to RendavelWebViewDelegate. Listener setters, script evaluation, view
 * attachment and destroy go through the lifecycle gate and do nothing after destroy; the other
 * calls go straight to the WebView.
 */
public class RendavelX5WebViewDelegate implements RendavelWebViewDelegate {
    private final WebView webView;
    /**
     * Shared with every adapter created here, so destroying this delegate also stops callbacks
     * from reaching the Rendavel clients.
     */
    private final X5DelegateLifecycleGate lifecycleGate = new X5DelegateLifecycleGate();
    /**
     * Set only through attachView and read when a chrome or web client adapter is built;
     * releaseWebView clears it, but adapters built earlier keep their own copy.
     */
    private RendavelWebView rendavelWebView;

    public RendavelX5WebViewDelegate(Context context, AttributeSet attrs, int defStyleAttr) {
        webView = new WebView(context, attrs, defStyleAttr);
    }

    private void setRendavelView(RendavelWebView view) {
        rendavelWebView = view;
    }

    // Detaches every listener before destroying, even if one of the calls throws.
    private void releaseWebView() {
        // Clearing this does not reach adapters already built, which hold their own copy; those
        // are silenced by the gate instead, whose flag is already set when this runs.
        rendavelWebView = null;
        try {
            webView.setDownloadListener(null);
        } finally {
            try {
                webView.setWebChromeClient(null);
            } finally {
                try {
                    webView.setWebViewClient(null);
                } finally {
                    // If a setter above throws, destroy still runs and the exception then
                    // propagates; the gate's flag stays set, so a second destroy call returns
                    // without retrying cleanup.
                    webView.destroy();
                }
            }
        }
    }

    private void deliverValue(ValueCallback callback, String value) {
        lifecycleGate.deliverValueUnlessDestroyed(callback, value);
    }

    private void evaluateJavascriptInternal(ValueCallback callback, String script) {
        // A null callback goes to X5 as null, so no wrapper is made and the script result is
        // discarded.
        if (callback == null) {
            webView.evaluateJavascript(script, null);
            return;
        }
        // The result is routed through the gate, so if destroy runs between this call and X5's
        // answer, the Rendavel callback is never invoked.
        webView.evaluateJavascript(script, value -> deliverValue(callback, value));
    }

    private void setDownloadListenerInternal(DownloadListener listener) {
        if (listener == null) {
            webView.setDownloadListener(null);
            return;
        }
        // The adapter shares this delegate's gate, so download events after destroy are dropped
        // rather than forwarded to the listener.
        webView.setDownloadListener(new X5DownloadListenerAdapter(listener, lifecycleGate));
    }

    private void setWebChromeClientInternal(WebChromeClient client) {
        if (client == null) {
            webView.setWebChromeClient(null);
            return;
        }
        // Captures rendavelWebView now, so attachView must come before setting the client or the
        // client gets the old or null view.
        webView.setWebChromeClient(new X5WebChromeClientAdapter(rendavelWebView, client, lifecycleGate));
    }

    private void setWebViewClientInternal(WebViewClient client) {
        if (client == null) {
            webView.setWebViewClient(null);
            return;
        }
        // Captures rendavelWebView now; call attachView first, as with the chrome client.
        webView.setWebViewClient(new X5WebViewClientAdapter(rendavelWebView, client, lifecycleGate));
    }

    @Override
    public boolean isAvailable() {
        // Reports true even after destroy; isDestroyed is the method that reflects the lifecycle.
        return true;
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Runs under the gate's lock, so it cannot interleave with destroy; after destroy the call
        // is ignored and the X5 client stays as releaseWebView left it.
        lifecycleGate.runUnlessDestroyed(() -> setWebChromeClientInternal(client));
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        lifecycleGate.runUnlessDestroyed(() -> setWebViewClientInternal(client));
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
    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public boolean isDestroyed() {
        return lifecycleGate.isDestroyed();
    }

    @Override
    public void destroy() {
        // Holds the gate's lock while releasing, and the flag is set first, so any gated call made
        // during release is ignored; a second call does nothing.
        lifecycleGate.destroyAndRun(this::releaseWebView);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback callback) {
        lifecycleGate.runUnlessDestroyed(() -> evaluateJavascriptInternal(callback, script));
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        lifecycleGate.runUnlessDestroyed(() -> setDownloadListenerInternal(listener));
    }

    @Override
    public void attachView(RendavelWebView view) {
        // Only stores the view; adapters already registered keep the view they captured, so set
        // the clients again after attaching a new view.
        lifecycleGate.runUnlessDestroyed(() -> setRendavelView(view));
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
    public void setDebuggingEnabled(boolean enabled) {
        // A static call on the X5 WebView class, so it is not scoped to this instance and still
        // takes effect after destroy.
        WebView.setWebContentsDebuggingEnabled(enabled);
    }

    @Override
    public HitTestResult getHitTestResult() {
        WebView.HitTestResult result = webView.getHitTestResult();
        return result != null ? HitTestResult.fromX5(result) : null;
    }

    @Override
    public WebSettings getSettings() {
        return WebSettings.fromX5(webView.getSettings());
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        webView.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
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
    public void removeJavascriptInterface(String name) {
        webView.removeJavascriptInterface(name);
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
