/*
 * Holds the account deletion page's seven views as public final fields, filled once by the
 * constructor so callers reach them without lookups.
 */
package com.obvalia.settings.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the account deletion page: its texts, the parent-build rows it hides and the check button.
 */
public abstract class ActivityCancelAccountBinding extends ViewDataBinding {
    @NonNull
    public final TextView g;

    @NonNull
    public final TextView j;

    @NonNull
    public final TextView k;

    @NonNull
    public final TextView l;

    @NonNull
    public final TextView m;

    /**
     * n and r are typed only as View, so any view class in the layout fits them.
     */
    @NonNull
    public final View n;

    @NonNull
    public final View r;

    /**
     * The parameter order must match the order in which the subclass passes its bindings slots,
     * one through seven.
     */
    protected ActivityCancelAccountBinding(Object bindingComponent, View root, int localFieldCount, TextView g, TextView j, TextView k, TextView l, TextView m, View n, View r) {
        super(bindingComponent, root, localFieldCount);
        this.g = g;
        this.j = j;
        this.k = k;
        this.l = l;
        this.m = m;
        this.n = n;
        this.r = r;
    }
}
