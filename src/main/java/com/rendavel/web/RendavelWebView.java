/*
 * Wraps a web engine in a FrameLayout, so layouts and callers deal with one view type whichever
 * engine sits behind it. Each constructor ends in the three-argument one, which builds the
 * delegate, links it back to this wrapper and adds the delegate's view to fill the frame. After
 * that, every web method forwards to the delegate unchanged. Thread rules, null handling and
 * behaviour after destroy are therefore the delegate's.
 */
package com.rendavel.web;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rendavel.web.sys.RendavelSysWebViewDelegate;
import com.rendavel.web.webkit.DownloadListener;
import com.rendavel.web.webkit.HitTestResult;
import com.rendavel.web.webkit.ValueCallback;
import com.rendavel.web.webkit.WebChromeClient;
import com.rendavel.web.webkit.WebSettings;
import com.rendavel.web.webkit.WebViewClient;

import java.util.Map;

/**
 * A web view that shows the page of its delegate (here the platform WebView) and passes the web
 * calls on to it.
 */
public class RendavelWebView extends FrameLayout {
    /**
     * Created once in the constructor and never replaced; every forwarding method below relies on
     * it being set.
     */
    private final RendavelWebViewDelegate delegate;

    public RendavelWebView(Context context) {
        // Chains to the two-argument constructor with no attributes, which in turn passes style 0.
        this(context, null);
    }

    public RendavelWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RendavelWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The same context, attributes and style are handed on for the delegate to build its
        // engine from.
        super(context, attrs, defStyleAttr);
        delegate = new RendavelSysWebViewDelegate(context, attrs, defStyleAttr);
        // Gives the delegate a reference to this wrapper, so the two point at each other from here
        // on.
        delegate.setRendavelWebView(this);
        // The engine's view fills the frame in both directions, so the page takes the wrapper's
        // whole size.
        addView(delegate.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Exposes the engine itself, for calls this wrapper does not forward.
     */
    public RendavelWebViewDelegate getDelegate() {
        return delegate;
    }

    public boolean isCustomKernel() {
        return delegate.isCustomKernel();
    }

    /**
     * Registers obj under name in the engine; WebBridge uses this to appear to pages as
     * RendavelBridgeAndroid.
     */
    public void addJavascriptInterface(Object obj, String name) {
        delegate.addJavascriptInterface(obj, name);
    }

    public void removeJavascriptInterface(String interfaceName) {
        delegate.removeJavascriptInterface(interfaceName);
    }

    public void setWebChromeClient(WebChromeClient client) {
        delegate.setWebChromeClient(client);
    }

    public void setWebViewClient(WebViewClient client) {
        delegate.setWebViewClient(client);
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        delegate.setDownloadListener(downloadListener);
    }

    public boolean canGoBack() {
        return delegate.canGoBack();
    }

    public boolean canGoForward() {
        return delegate.canGoForward();
    }

    public void goBack() {
        delegate.goBack();
    }

    public void goForward() {
        delegate.goForward();
    }

    public void clearCache(boolean includeDiskFiles) {
        delegate.clearCache(includeDiskFiles);
    }

    public void clearHistory() {
        delegate.clearHistory();
    }

    /**
     * WebBridge checks this before running script, including after destroy, so the delegate must
     * keep answering it then.
     */
    public boolean isDestroyed() {
        return delegate.isDestroyed();
    }

    public void destroy() {
        delegate.destroy();
    }

    /**
     * WebBridge passes a null callback here when it does not need the script's result.
     */
    public void evaluateJavascript(String script, ValueCallback callback) {
        delegate.evaluateJavascript(script, callback);
    }

    public String getTitle() {
        return delegate.getTitle();
    }

    /**
     * WebBridge reads this to decide which pages it answers, and treats null as a page it refuses.
     */
    public String getUrl() {
        return delegate.getUrl();
    }

    public void setWebContentsDebuggingEnabled(boolean enable) {
        delegate.setWebContentsDebuggingEnabled(enable);
    }

    public HitTestResult getHitTestResult() {
        return delegate.getHitTestResult();
    }

    /**
     * WebBridge checks this for null before turning on the app cache through it.
     */
    public WebSettings getSettings() {
        return delegate.getSettings();
    }

    public void loadData(String data, String mimeType, String encoding) {
        delegate.loadData(data, mimeType, encoding);
    }

    public void loadUrl(String url) {
        delegate.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        delegate.loadUrl(url, additionalHttpHeaders);
    }

    /**
     * Lifecycle hooks the host passes on as its screen pauses and resumes; here they are only
     * forwarded.
     */
    public void onPause() {
        delegate.onPause();
    }

    public void onResume() {
        delegate.onResume();
    }

    public void pauseTimers() {
        delegate.pauseTimers();
    }

    public void resumeTimers() {
        delegate.resumeTimers();
    }

    public void reload() {
        delegate.reload();
    }

    public void stopLoading() {
        delegate.stopLoading();
    }

    /**
     * The host hands on its activity results (file choosers the page opened); nothing to do here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
