/*
 * Declares the engine side of RendavelWebView: the view the wrapper puts in its frame and one
 * method for each web call the wrapper forwards. Callers such as WebBridge check isDestroyed
 * before running script, so an implementation must keep answering it after destroy.
 */
package com.rendavel.web;

import android.view.View;

import com.rendavel.web.webkit.DownloadListener;
import com.rendavel.web.webkit.HitTestResult;
import com.rendavel.web.webkit.ValueCallback;
import com.rendavel.web.webkit.WebChromeClient;
import com.rendavel.web.webkit.WebSettings;
import com.rendavel.web.webkit.WebViewClient;

import java.util.Map;

/**
 * The web engine behind a RendavelWebView (the platform WebView or a custom kernel): the view it
 * shows and the web calls that the wrapper passes on to it.
 */
public interface RendavelWebViewDelegate {
    boolean isCustomKernel();

    void addJavascriptInterface(Object obj, String name);

    void setWebChromeClient(WebChromeClient client);

    void setWebViewClient(WebViewClient client);

    boolean canGoBack();

    boolean canGoForward();

    void clearCache(boolean includeDiskFiles);

    void clearHistory();

    boolean isDestroyed();

    void destroy();

    void evaluateJavascript(String script, ValueCallback callback);

    void setDownloadListener(DownloadListener downloadListener);

    /**
     * The wrapper's constructor calls this once with itself, before it asks for the view.
     */
    void setRendavelWebView(RendavelWebView rendavelWebView);

    String getTitle();

    String getUrl();

    void goBack();

    void goForward();

    void setWebContentsDebuggingEnabled(boolean enable);

    HitTestResult getHitTestResult();

    WebSettings getSettings();

    void loadData(String data, String mimeType, String encoding);

    void loadUrl(String url);

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    void onPause();

    void onResume();

    void pauseTimers();

    /**
     * Fetched once by the wrapper's constructor and added to fill the wrapper.
     */
    View getView();

    void reload();

    void removeJavascriptInterface(String interfaceName);

    void resumeTimers();

    void stopLoading();
}
