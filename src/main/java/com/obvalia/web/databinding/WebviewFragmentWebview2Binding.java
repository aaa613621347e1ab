/*
 * Exposes the web page fragment layout's root, web container, progress bar, close image and
 * navigation bar as final fields. They are filled once, through the protected constructor, by the
 * subclass that maps them out of the inflated layout.
 */
package com.obvalia.web.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.obvalia.talk.baseui.widgets.NavigationBarNew;

/**
 * Binding base for the web page fragment layout: navigation bar, web container, load progress
 * bar and floating close button.
 */
public abstract class WebviewFragmentWebview2Binding extends ViewDataBinding {

    public final FrameLayout flWebContainer;

    public final ImageView imvClose;

    public final NavigationBarNew navBar;

    public final ProgressBar pBar;

    /**
     * This is the layout's root view itself, so callers reach it through this field as well as
     * through getRoot().
     */
    public final RelativeLayout rootView;

    protected WebviewFragmentWebview2Binding(Object _bindingComponent, View _root, int _localFieldCount,
                                             FrameLayout flWebContainer, ImageView imvClose, NavigationBarNew navBar,
                                             ProgressBar pBar, RelativeLayout rootView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.flWebContainer = flWebContainer;
        this.imvClose = imvClose;
        this.navBar = navBar;
        this.pBar = pBar;
        this.rootView = rootView;
    }
}
