/*
 * Keeps final references to a NavigationBarNew, c, and a ListView, b, which a subclass finds in
 * the inflated layout and passes to the constructor.
 */
package com.obvalia.course.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the category picker (CourseCategorySelectActivity): nav bar and the category list.
 */
public abstract class ActivityCourseCategoryBinding extends ViewDataBinding {
    @NonNull
    public final NavigationBarNew c;

    @NonNull
    public final ListView b;

    /**
     * c must be passed before b; the subclass supplies slot 1 and then slot 2 in that order.
     */
    protected ActivityCourseCategoryBinding(Object bindingComponent, View root, int localFieldCount, NavigationBarNew c, ListView b) {
        super(bindingComponent, root, localFieldCount);
        this.c = c;
        this.b = b;
    }
}
