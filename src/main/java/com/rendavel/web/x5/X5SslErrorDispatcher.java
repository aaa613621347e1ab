/*
 * Routes an SSL error from the web client adapter to the Rendavel client after refusing the
 * request.
 */
package com.rendavel.web.x5;

import com.rendavel.web.RendavelWebView;
import com.rendavel.web.webkit.SslError;
import com.rendavel.web.webkit.SslErrorHandler;
import com.rendavel.web.webkit.WebViewClient;

final class X5SslErrorDispatcher {

    // The request is cancelled before the client is notified.
    static void dispatchSslError(
        RendavelWebView webView,
        WebViewClient client,
        SslErrorHandler handler,
        SslError error
    ) {
        // A null handler skips the cancel, but the client is still called and receives null as its
        // handler.
        if (handler != null) {
            handler.cancel();
        }
        client.onReceivedSslError(webView, handler, error);
    }
}
