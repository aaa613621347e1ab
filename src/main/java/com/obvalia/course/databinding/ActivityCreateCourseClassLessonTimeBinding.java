/*
 * Holds a ListView in b and a TextView in e, both final and public, set once by the protected
 * constructor from the views the subclass maps from ids b and e.
 */
package com.obvalia.course.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the lesson time screen (CreateCourseClassLessonTimeActivity): class name and lesson list.
 */
public abstract class ActivityCreateCourseClassLessonTimeBinding extends ViewDataBinding {
    @NonNull
    public final ListView b;

    @NonNull
    public final TextView e;

    protected ActivityCreateCourseClassLessonTimeBinding(Object bindingComponent, View root, int localFieldCount, ListView b, TextView e) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.e = e;
    }
}
