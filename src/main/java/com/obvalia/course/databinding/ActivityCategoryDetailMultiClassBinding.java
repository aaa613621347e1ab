/*
 * Keeps final references to a NavigationBarNew and a QueryListView2 handed in by a subclass, which
 * finds them in the inflated layout; nothing here binds data to them.
 */
package com.obvalia.course.databinding;

import android.view.View;
import cn.cydevex.ui.widget.queryview.QueryListView2;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the class courses of a category (CategoryDetailMultiClassActivity): nav bar and the course list.
 */
public abstract class ActivityCategoryDetailMultiClassBinding extends ViewDataBinding {
    @NonNull
    public final NavigationBarNew navBar;

    @NonNull
    public final QueryListView2 qvCourseList;

    /**
     * The order navBar, then qvCourseList, must match the slot order the subclass casts from its
     * bindings array.
     */
    protected ActivityCategoryDetailMultiClassBinding(Object bindingComponent, View root, int localFieldCount, NavigationBarNew navBar, QueryListView2 qvCourseList) {
        super(bindingComponent, root, localFieldCount);
        this.navBar = navBar;
        this.qvCourseList = qvCourseList;
    }
}
