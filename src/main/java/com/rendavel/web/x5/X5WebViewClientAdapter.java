/*
 * Converts X5 page-loading callbacks into calls on a Rendavel WebViewClient, wrapping requests,
 * errors, responses and SSL handlers with the fromX5 converters. Each override hands a private
 * forward helper to the shared gate; the overrides that return a value use a fallback that leaves
 * loading to X5 once destroyed. SSL errors go through X5SslErrorDispatcher, and an intercepted
 * response is unwrapped back to an X5 response before it is returned.
 */
package com.rendavel.web.x5;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.rendavel.web.RendavelWebView;
import com.rendavel.web.webkit.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Forwards X5 page callbacks to the Rendavel client while the gate is open. Every forwarded call
 * passes the RendavelWebView captured at construction, not the X5 view argument.
 */
class X5WebViewClientAdapter extends WebViewClient {
    /**
     * Captured when the delegate built this adapter, so it can be null, or out of date if
     * attachView was called later.
     */
    private final RendavelWebView webView;
    private final com.rendavel.web.webkit.WebViewClient delegate;
    private final X5DelegateLifecycleGate lifecycleGate;
    /**
     * Built by RendavelX5WebViewDelegate with that delegate's gate, so destroying the delegate
     * also silences this adapter.
     */
    X5WebViewClientAdapter(
        RendavelWebView webView,
        com.rendavel.web.webkit.WebViewClient delegate,
        X5DelegateLifecycleGate lifecycleGate
    ) {
        this.webView = webView;
        this.delegate = delegate;
        this.lifecycleGate = lifecycleGate;
    }
    private void forwardBlankScreen(String url, int source) {
        delegate.onDetectedBlankScreen(url, source);
    }
    private void forwardPageFinished(String url) {
        delegate.onPageFinished(webView, url);
    }
    private void forwardPageStarted(String url, Bitmap favicon) {
        delegate.onPageStarted(webView, url, favicon);
    }
    private void forwardReceivedError(
            WebResourceRequest request,
            WebResourceError error
    ) {
        delegate.onReceivedError(
                webView,
                com.rendavel.web.webkit.WebResourceRequest.fromX5(request),
                com.rendavel.web.webkit.WebResourceError.fromX5(error)
        );
    }
    private void forwardReceivedErrorCode(int errorCode, String description, String failingUrl) {
        delegate.onReceivedError(webView, errorCode, description, failingUrl);
    }
    private void forwardHttpError(
            WebResourceRequest request,
            WebResourceResponse response
    ) {
        delegate.onReceivedHttpError(
                webView,
                com.rendavel.web.webkit.WebResourceRequest.fromX5(request),
                com.rendavel.web.webkit.WebResourceResponse.fromX5(response)
        );
    }
    private void forwardSslError(SslErrorHandler handler, SslError sslError) {
        X5SslErrorDispatcher.dispatchSslError(
                webView,
                delegate,
                handler,
                com.rendavel.web.webkit.SslError.fromX5(sslError)
        );
    }
    /**
     * Called through runValueUnlessDestroyed by shouldInterceptRequest, which casts the Object
     * result back to the Rendavel response type.
     */
    private com.rendavel.web.webkit.WebResourceResponse interceptRequest(WebResourceRequest request) {
        return delegate.shouldInterceptRequest(webView, com.rendavel.web.webkit.WebResourceRequest.fromX5(request));
    }
    private boolean forwardUrlOverride(String url) {
        return delegate.shouldOverrideUrlLoading(webView, url);
    }
    @Override
    public void onDetectedBlankScreen(String url, int blankScreenDetectionSource) {
        // Forwarded with only the URL and source; no view is passed for this callback.
        lifecycleGate.runUnlessDestroyed(() -> forwardBlankScreen(url, blankScreenDetectionSource));
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        lifecycleGate.runUnlessDestroyed(() -> forwardPageFinished(url));
    }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        lifecycleGate.runUnlessDestroyed(() -> forwardPageStarted(url, favicon));
    }
    @Override
    public void onReceivedError(
            WebView view,
            WebResourceRequest request,
            WebResourceError error
    ) {
        lifecycleGate.runUnlessDestroyed(() -> forwardReceivedError(request, error));
    }
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The code-based error overload is forwarded on its own, so a client sees both forms if X5
        // calls both.
        lifecycleGate.runUnlessDestroyed(() -> forwardReceivedErrorCode(errorCode, description, failingUrl));
    }
    @Override
    public void onReceivedHttpError(
            WebView view,
            WebResourceRequest request,
            WebResourceResponse errorResponse
    ) {
        lifecycleGate.runUnlessDestroyed(() -> forwardHttpError(request, errorResponse));
    }
    @Override
    public void onReceivedSslError(
            WebView view,
            com.tencent.smtt.export.external.interfaces.SslErrorHandler handler,
            SslError error
    ) {
        // Converted before the gate check so that the destroyed branch below can cancel the same
        // wrapper.
        SslErrorHandler delegateHandler = SslErrorHandler.fromX5(handler);
        // Whether or not the gate is open, a non-null handler ends up cancelled: by the dispatcher
        // before the client is told, or below when destroyed.
        boolean handled = lifecycleGate.runUnlessDestroyed(
                () -> forwardSslError(delegateHandler, error)
        );
        // Once destroyed, nobody else will answer the request, so cancel it here.
        if (!handled && delegateHandler != null) {
            delegateHandler.cancel();
        }
    }
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        com.rendavel.web.webkit.WebResourceResponse value =
            (com.rendavel.web.webkit.WebResourceResponse) lifecycleGate.runValueUnlessDestroyed(
                () -> interceptRequest(request),
                null
            );
        // A client response is used only if it unwraps to an X5 WebResourceResponse; anything
        // else, including null from the client or after destroy, returns null, which leaves the
        // request to X5.
        Object nativeResponse = value != null ? value.unwrap() : null;
        return nativeResponse instanceof WebResourceResponse
                ? (WebResourceResponse) nativeResponse
                : null;
    }
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, Bundle extras) {
        // The extras bundle is ignored; this overload gives the same answer as the two-argument
        // one.
        return shouldInterceptRequest(view, request);
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // After destroy this returns false, so X5 loads the URL itself instead of asking the
        // client.
        return lifecycleGate.runBooleanUnlessDestroyed(() -> forwardUrlOverride(url), false);
    }
}
