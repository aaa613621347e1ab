/*
 * Routes SSL errors from the platform adapter to the library client, with a fixed outcome for the
 * request.
 */
package com.rendavel.web.sys;

import com.rendavel.web.RendavelWebView;
import com.rendavel.web.webkit.SslError;
import com.rendavel.web.webkit.SslErrorHandler;
import com.rendavel.web.webkit.WebViewClient;

final class SysSslErrorDispatcher {
    // The request is always cancelled before the client is notified.
    static void dispatch(final RendavelWebView view,
                         final WebViewClient client,
                         final SslErrorHandler handler,
                         final SslError error) {
        // A null handler skips cancelling, yet the client is still notified and receives that
        // null.
        if (handler != null) {
            handler.cancel();
        }
        client.onReceivedSslError(view, handler, error);
    }
}
