/*
 * Holds the two views of the sub-category layout as final fields, set once by the constructor: c
 * is a NavigationBarNew and b is a ListView.
 */
package com.obvalia.course.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the sub-category picker (SubCategorySelectActivity): nav bar and the sub-category list.
 */
public abstract class ActivitySubCategoryBinding extends ViewDataBinding {
    @NonNull
    public final NavigationBarNew c;

    @NonNull
    public final ListView b;

    /**
     * Each argument goes to the field of the same name.
     */
    protected ActivitySubCategoryBinding(Object bindingComponent, View root, int localFieldCount, NavigationBarNew c, ListView b) {
        super(bindingComponent, root, localFieldCount);
        this.c = c;
        this.b = b;
    }
}
