package com.rendavel.classroom.newroom.controller;

import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.obvalia.web.RendaVelWebView;

/**
 * Frees a closing classroom's web view: out of its parent, then destroyed. Answers null, which the
 * screen keeps.
 */
public final class BaseResourceCleanupController {

    private BaseResourceCleanupController() {
    }

    public static RendaVelWebView releaseWebView(@Nullable RendaVelWebView webView) {
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
        return null;
    }
}
