package com.obvalia.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obvalia.web.component.WebActivityOwner;
import com.rendavel.web.webkit.DownloadListener;

/**
 * Hands a download the page starts to an app that views its URL (the browser).
 */
class MyWebViewDownLoadListener implements DownloadListener {
    private final Context context;
    private final RendaVelWebView rendaVelWebView;

    MyWebViewDownLoadListener(Context context, RendaVelWebView rendaVelWebView) {
        this.context = context;
        this.rendaVelWebView = rendaVelWebView;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                                long contentLength) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Context starter = WebActivityOwner.from(rendaVelWebView);
        if (starter == null) {
            starter = context;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            starter.startActivity(intent);
        } catch (RuntimeException ignored) {
            // no app can open it
        }
    }
}
