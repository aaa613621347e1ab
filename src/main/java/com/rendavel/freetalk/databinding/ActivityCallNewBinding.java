/*
 * Keeps eleven views of the call screen's layout as public final fields, so callers reach them
 * directly rather than by lookup. The concrete binding finds the views and passes them up through
 * the constructor. No variables are declared here.
 */
package com.rendavel.freetalk.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.obvalia.talk.baseui.widgets.NavigationBarNew;

/**
 * Binding of the call screen's layout (R.layout.a): the fragment container, the navigation bar,
 * the background image, the price and course texts and the overlay panel.
 */
public abstract class ActivityCallNewBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout b;

    @NonNull
    public final NavigationBarNew c;

    @NonNull
    public final ImageView d;

    @NonNull
    public final RelativeLayout rootLayout;

    @NonNull
    public final TextView f;

    @NonNull
    public final TextView g;

    @NonNull
    public final TextView h;

    @NonNull
    public final TextView i;

    @NonNull
    public final TextView j;

    @NonNull
    public final TextView k;

    @NonNull
    public final FrameLayout l;

    /**
     * Each argument is stored in the field of the same name. The caller must pass the views in
     * this exact order, because the six TextView parameters accept one another's values without a
     * compile error.
     */
    protected ActivityCallNewBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                     FrameLayout b, NavigationBarNew c, ImageView d, RelativeLayout rootLayout,
                                     TextView f, TextView g, TextView h, TextView i, TextView j, TextView k,
                                     FrameLayout l) {
        super(_bindingComponent, _root, _localFieldCount);
        this.b = b;
        this.c = c;
        this.d = d;
        this.rootLayout = rootLayout;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
        this.j = j;
        this.k = k;
        this.l = l;
    }
}
