/*
 * Holds sixteen views of one layout as final public fields: a NavigationBarNew, a QueryListView2,
 * seven TextViews, four LinearLayouts and three plain Views. The protected constructor stores them
 * once, in the exact argument order in which the subclass reads slots 1 to 16.
 */
package com.obvalia.course.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.cydevex.ui.widget.queryview.QueryListView2;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the official course detail screen (OfficialCourseDetailActivity): list, error text, free trial hint and the call, free trial, prepare, contact and rebuy buttons.
 */
public abstract class ActivityOfficialCourseDetailBinding extends ViewDataBinding {
    @NonNull
    public final NavigationBarNew f;

    @NonNull
    public final QueryListView2 g;

    @NonNull
    public final TextView m;

    /**
     * Typed only as View, so any view class under its id is accepted, and callers get no
     * widget-specific methods without a cast.
     */
    @NonNull
    public final View q;

    @NonNull
    public final LinearLayout t;

    @NonNull
    public final LinearLayout r;

    @NonNull
    public final TextView i;

    @NonNull
    public final LinearLayout s;

    @NonNull
    public final TextView j;

    @NonNull
    public final TextView u;

    @NonNull
    public final View c;

    @NonNull
    public final View d;

    @NonNull
    public final TextView e;

    @NonNull
    public final TextView n;

    @NonNull
    public final LinearLayout v;

    @NonNull
    public final TextView k;

    /**
     * Arguments are positional and not in alphabetical order; adding or moving a view means
     * changing this signature and the subclass's cast list together.
     */
    protected ActivityOfficialCourseDetailBinding(Object bindingComponent, View root, int localFieldCount, NavigationBarNew f, QueryListView2 g, TextView m, View q, LinearLayout t, LinearLayout r, TextView i, LinearLayout s, TextView j, TextView u, View c, View d, TextView e, TextView n, LinearLayout v, TextView k) {
        super(bindingComponent, root, localFieldCount);
        this.f = f;
        this.g = g;
        this.m = m;
        this.q = q;
        this.t = t;
        this.r = r;
        this.i = i;
        this.s = s;
        this.j = j;
        this.u = u;
        this.c = c;
        this.d = d;
        this.e = e;
        this.n = n;
        this.v = v;
        this.k = k;
    }
}
