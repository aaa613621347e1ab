/*
 * Holds the layout's single ListView in final public field b, set once by the protected
 * constructor from the view the subclass maps from id b.
 */
package com.obvalia.course.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the level select screen (OfficialCourseLevelSelectActivity): the list of levels.
 */
public abstract class ActivityOfficialCourseLevelSelectNewBinding extends ViewDataBinding {
    @NonNull
    public final ListView b;

    protected ActivityOfficialCourseLevelSelectNewBinding(Object bindingComponent, View root, int localFieldCount, ListView b) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
    }
}
