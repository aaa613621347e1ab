/*
 * Holds four views of one layout as final public fields, a NavigationBarNew, a TextView, a
 * ListView and a FrameLayout, each set once through the protected constructor in argument order.
 */
package com.obvalia.course.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the courseware picker (SelectCourseWareActivity): nav bar, the lesson selector and its list, and the pictures.
 */
public abstract class ActivitySelectCourseWareBinding extends ViewDataBinding {
    @NonNull
    public final NavigationBarNew navBar;

    @NonNull
    public final TextView tvCourseWareName;

    @NonNull
    public final ListView lvCourseWares;

    @NonNull
    public final FrameLayout flPictures;

    /**
     * The four parameters are stored in order with no other work; a subclass must find the views
     * before calling this constructor, because the fields are final and cannot be filled later.
     */
    protected ActivitySelectCourseWareBinding(Object bindingComponent, View root, int localFieldCount, NavigationBarNew navBar, TextView tvCourseWareName, ListView lvCourseWares, FrameLayout flPictures) {
        super(bindingComponent, root, localFieldCount);
        this.navBar = navBar;
        this.tvCourseWareName = tvCourseWareName;
        this.lvCourseWares = lvCourseWares;
        this.flPictures = flPictures;
    }
}
