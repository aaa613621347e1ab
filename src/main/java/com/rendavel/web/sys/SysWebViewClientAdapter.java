/*
 * Adapts platform WebViewClient callbacks to a library WebViewClient. Each callback passes through
 * the shared lifecycle gate, converts request, error and response objects with the library
 * fromAndroid helpers, and calls the library client with the stored RendavelWebView. After
 * destroy, notifications are dropped, interception returns null and URL overriding returns false,
 * so the WebView falls back to its own loading. SSL errors go through SysSslErrorDispatcher while
 * the gate is open and are cancelled directly once it is closed.
 */
package com.rendavel.web.sys;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rendavel.web.RendavelWebView;
import com.rendavel.web.webkit.SslErrorHandler;

class SysWebViewClientAdapter extends WebViewClient {
    /**
     * Fixed at construction. A later setRendavelWebView on the delegate does not reach this
     * adapter.
     */
    private final RendavelWebView rendavelView;
    private final com.rendavel.web.webkit.WebViewClient delegateClient;
    private final SysDelegateLifecycleGate lifecycleGate;

    SysWebViewClientAdapter(final RendavelWebView rendavelView,
                            final com.rendavel.web.webkit.WebViewClient delegateClient,
                            final SysDelegateLifecycleGate lifecycleGate) {
        this.rendavelView = rendavelView;
        this.delegateClient = delegateClient;
        this.lifecycleGate = lifecycleGate;
    }

    private void forwardPageFinished(final String url) {
        delegateClient.onPageFinished(rendavelView, url);
    }

    private void forwardPageStarted(final String url, final Bitmap favicon) {
        // The favicon is passed through as a platform Bitmap without conversion.
        delegateClient.onPageStarted(rendavelView, url, favicon);
    }

    private void forwardReceivedError(final WebResourceRequest request, final WebResourceError error) {
        delegateClient.onReceivedError(
                rendavelView,
                com.rendavel.web.webkit.WebResourceRequest.fromAndroid(request),
                com.rendavel.web.webkit.WebResourceError.fromAndroid(error)
        );
    }

    private void forwardReceivedErrorCode(final int errorCode, final String description, final String failingUrl) {
        // Forwards the older numeric-code error callback to its own library overload.
        delegateClient.onReceivedError(rendavelView, errorCode, description, failingUrl);
    }

    private void forwardHttpError(final WebResourceRequest request, final WebResourceResponse errorResponse) {
        delegateClient.onReceivedHttpError(
                rendavelView,
                com.rendavel.web.webkit.WebResourceRequest.fromAndroid(request),
                com.rendavel.web.webkit.WebResourceResponse.fromAndroid(errorResponse)
        );
    }

    /**
     * Only the error is converted here; the handler arrives already converted by
     * onReceivedSslError.
     */
    private void forwardSslError(final SslErrorHandler handler, final SslError error) {
        SysSslErrorDispatcher.dispatch(
                rendavelView,
                delegateClient,
                handler,
                com.rendavel.web.webkit.SslError.fromAndroid(error)
        );
    }

    private com.rendavel.web.webkit.WebResourceResponse forwardInterceptRequest(final WebResourceRequest request) {
        return delegateClient.shouldInterceptRequest(
                rendavelView,
                com.rendavel.web.webkit.WebResourceRequest.fromAndroid(request)
        );
    }

    private boolean forwardShouldOverrideUrl(final String url) {
        return delegateClient.shouldOverrideUrlLoading(rendavelView, url);
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        lifecycleGate.runIfActive(() -> forwardPageFinished(url));
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        lifecycleGate.runIfActive(() -> forwardPageStarted(url, favicon));
    }

    @Override
    public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
        lifecycleGate.runIfActive(() -> forwardReceivedError(request, error));
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        lifecycleGate.runIfActive(() -> forwardReceivedErrorCode(errorCode, description, failingUrl));
    }

    @Override
    public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
        lifecycleGate.runIfActive(() -> forwardHttpError(request, errorResponse));
    }

    @Override
    public void onReceivedSslError(final WebView view, final android.webkit.SslErrorHandler handler, final SslError error) {
        // Converted before the gate check so the same wrapper can be cancelled on either path.
        final SslErrorHandler safeHandler = SslErrorHandler.fromAndroid(handler);
        final boolean handled = lifecycleGate.runIfActive(() -> forwardSslError(safeHandler, error));
        // runIfActive returns false only when the gate is closed; the request is then cancelled
        // here without notifying the library client.
        if (!handled && safeHandler != null) {
            safeHandler.cancel();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
        // Null here means either the gate is closed or the library client chose not to intercept;
        // in both cases the WebView loads the request itself.
        final com.rendavel.web.webkit.WebResourceResponse adapted = lifecycleGate.runValueIfActive(() -> forwardInterceptRequest(request), null);
        final Object nativeResponse = adapted != null ? adapted.unwrap() : null;
        // unwrap yields a plain Object, so anything other than a platform WebResourceResponse
        // becomes null: a null adapted gives a null nativeResponse, which fails instanceof and
        // returns null.
        return nativeResponse instanceof WebResourceResponse ? (WebResourceResponse) nativeResponse : null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Only the String-url overload is overridden; the platform's request-based overload calls
        // it by default. False lets the WebView load the URL itself, which is also the result
        // after destroy.
        return lifecycleGate.runBooleanIfActive(() -> forwardShouldOverrideUrl(url), false);
    }
}
