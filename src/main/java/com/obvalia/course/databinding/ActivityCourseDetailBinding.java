/*
 * Keeps final references to seven views of its layout, all passed in by a subclass and never
 * reassigned; nothing here binds data to them.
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
 * Binding for the course detail screen (CourseDetailActivity): nav bar, the related courses list under the header, and the call, contact and schedule buttons.
 */
public abstract class ActivityCourseDetailBinding extends ViewDataBinding {
    @NonNull
    public final NavigationBarNew navBar;

    @NonNull
    public final QueryListView2 qvLessons;

    @NonNull
    public final TextView tvError;

    /**
     * vgCall, vgContact and vgSchedule are filled from ids p3, W and z2, at slots 4, 6 and 7 of
     * the subclass's table, so their layout ids differ from their field names.
     */
    @NonNull
    public final LinearLayout vgCall;

    @NonNull
    public final TextView tvCall;

    @NonNull
    public final LinearLayout vgContact;

    @NonNull
    public final LinearLayout vgSchedule;

    /**
     * The parameter order must match slots 1 to 7 as the subclass casts them.
     */
    protected ActivityCourseDetailBinding(Object bindingComponent, View root, int localFieldCount, NavigationBarNew navBar, QueryListView2 qvLessons, TextView tvError, LinearLayout vgCall, TextView tvCall, LinearLayout vgContact, LinearLayout vgSchedule) {
        super(bindingComponent, root, localFieldCount);
        this.navBar = navBar;
        this.qvLessons = qvLessons;
        this.tvError = tvError;
        this.vgCall = vgCall;
        this.tvCall = tvCall;
        this.vgContact = vgContact;
        this.vgSchedule = vgSchedule;
    }
}
