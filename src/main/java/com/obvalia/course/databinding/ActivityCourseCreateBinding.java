/*
 * Keeps final references to four views passed in by a subclass: a NavigationBarNew d, a
 * LinearLayout c, a GridView b and a ScrollView e. The parameter order d, c, b, e is the order in
 * which they must arrive.
 */
package com.obvalia.course.databinding;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the course create screen (CourseCreateActivity): nav bar, the form header container and the photo grid.
 */
public abstract class ActivityCourseCreateBinding extends ViewDataBinding {
    @NonNull
    public final NavigationBarNew d;

    @NonNull
    public final LinearLayout c;

    @NonNull
    public final GridView b;

    @NonNull
    public final ScrollView e;

    /**
     * Each field is final and set only here.
     */
    protected ActivityCourseCreateBinding(Object bindingComponent, View root, int localFieldCount, NavigationBarNew d, LinearLayout c, GridView b, ScrollView e) {
        super(bindingComponent, root, localFieldCount);
        this.d = d;
        this.c = c;
        this.b = b;
        this.e = e;
    }
}
