/*
 * Wraps the library's DownloadListener as the platform's android.webkit.DownloadListener, so a
 * platform web view can report download starts to it; each start is handed over with all five
 * values unchanged.
 */
package com.rendavel.web.sys;

import com.rendavel.web.webkit.DownloadListener;

// Passes the platform's download starts to the listener while the delegate is not destroyed.
final class SysDownloadListenerAdapter implements android.webkit.DownloadListener {
    private final DownloadListener listener;
    private final SysDelegateLifecycleGate lifecycleGate;

    SysDownloadListenerAdapter(final DownloadListener listener, final SysDelegateLifecycleGate lifecycleGate) {
        this.listener = listener;
        this.lifecycleGate = lifecycleGate;
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
                                final String mimeType, final long contentLength) {
        // The gate shared with the delegate decides whether this lambda runs, so the listener is
        // not called once that gate reports the delegate inactive.
        lifecycleGate.runIfActive(() ->
                listener.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength));
    }
}
