/*
 * Holds the privacy page layout's two views as final fields. They are filled once, through the
 * protected constructor, by the subclass that maps the inflated layout; after that, callers reach
 * the views only through these fields.
 */
package com.obvalia.web.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;

import com.obvalia.talk.baseui.widgets.NavigationBarNew;

/**
 * Binding base for the privacy page layout: its navigation bar and web view.
 */
public abstract class ActivityPrivacyWebBinding extends ViewDataBinding {

    public final NavigationBarNew navBar;

    public final WebView webView;

    protected ActivityPrivacyWebBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                        NavigationBarNew navBar, WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.navBar = navBar;
        this.webView = webView;
    }
}
