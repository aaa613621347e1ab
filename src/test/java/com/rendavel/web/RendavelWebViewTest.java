/*
 * Builds the web view with the application context and checks the platform WebView behind it. The
 * delegate's view must be that WebView, placed as child 0, with no custom kernel, and loadUrl must
 * reach it. After destroy, a new WebViewClient must not be passed on, so the platform's client
 * stays null.
 */
package com.rendavel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RendavelWebViewTest {

    @Test
    public void loadsThroughThePlatformWebViewAndStopsTakingClientsOnceDestroyed() {
        RendavelWebView view = new RendavelWebView(RuntimeEnvironment.getApplication());
        WebView platform = (WebView) view.getDelegate().getView();
        assertEquals(platform, view.getChildAt(0));
        assertFalse(view.isCustomKernel());

        view.loadUrl("https://example.org/page");
        assertEquals("https://example.org/page", shadowOf(platform).getLastLoadedUrl());

        view.destroy();
        assertTrue(view.isDestroyed());
        view.setWebViewClient(new com.rendavel.web.webkit.WebViewClient());
        // A null client on the platform view shows the call after destroy was dropped rather than
        // forwarded.
        assertEquals(null, shadowOf(platform).getWebViewClient());
    }
}
