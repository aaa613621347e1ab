package com.obvalia.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.rendavel.web.RendavelWebView;
import com.rendavel.web.webkit.FileChooserParams;
import com.rendavel.web.webkit.ValueCallback;
import com.rendavel.web.webkit.WebChromeClient;

/**
 * Passes load progress and the title on to the web view's page-load listener, and answers the
 * page's file choosers: a capture request asks camera or photos, anything else opens the system
 * picker for the first accepted type (images when none is given).
 */
class MyWebChromeClient extends WebChromeClient {
    private static final String IMAGE_TYPE_ALL = "image/*";
    private final RendaVelWebView rendaVelWebView;

    MyWebChromeClient(RendaVelWebView rendaVelWebView) {
        this.rendaVelWebView = rendaVelWebView;
    }

    @Override
    public void onProgressChanged(RendavelWebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        if (rendaVelWebView.mWebpageLoading != null) {
            rendaVelWebView.mWebpageLoading.onProgressChanged(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(RendavelWebView webView, String title) {
        super.onReceivedTitle(webView, title);
        if (rendaVelWebView.mWebpageLoading != null) {
            rendaVelWebView.mWebpageLoading.onReceivedTitle(title);
        }
    }

    @Override
    public boolean onShowFileChooser(RendavelWebView webView, ValueCallback<Uri[]> uploadFiles,
                                     FileChooserParams params) {
        if (uploadFiles == null) {
            return false;
        }
        int requestCode = rendaVelWebView.beginFileChooser(uploadFiles);
        if (params != null && params.isCaptureEnabled()) {
            rendaVelWebView.showPhotoSelectDialog(requestCode);
            return true;
        }
        String[] acceptTypes = params == null ? null : params.getAcceptTypes();
        String type = acceptTypes == null || acceptTypes.length == 0 || TextUtils.isEmpty(acceptTypes[0])
                ? IMAGE_TYPE_ALL : acceptTypes[0];
        openPicker(requestCode, type);
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        if (uploadFile == null) {
            return;
        }
        int requestCode = rendaVelWebView.beginLegacyFileChooser(uploadFile);
        if (capture != null && capture.toLowerCase(java.util.Locale.ROOT).contains("camera")) {
            rendaVelWebView.showPhotoSelectDialog(requestCode);
            return;
        }
        openPicker(requestCode, TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
    }

    private void openPicker(int requestCode, String type) {
        Activity activity = rendaVelWebView.getActivityOwner();
        if (activity == null || !rendaVelWebView.prepareFilePicker(requestCode)) {
            rendaVelWebView.cancelFileChooser(requestCode);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(type);
            rendaVelWebView.startFileChooserActivityForResult(activity,
                    Intent.createChooser(intent, activity.getString(R.string.webview_file_chooser)), requestCode);
        } catch (RuntimeException e) {
            rendaVelWebView.cancelFileChooser(requestCode);
        }
    }
}
