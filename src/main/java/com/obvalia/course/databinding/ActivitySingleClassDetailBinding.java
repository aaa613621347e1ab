/*
 * Declares the seven view fields that a binding of the single class detail layout exposes, each
 * marked @NonNull and set once by the constructor. A subclass finds the views and passes them in,
 * in the constructor's parameter order.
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
 * Binding for the single class detail screen (SingleClassDetailActivity): nav bar, list, and the contact, free trial and appointment buttons.
 */
public abstract class ActivitySingleClassDetailBinding extends ViewDataBinding {
    @NonNull
    public final NavigationBarNew navBar;

    @NonNull
    public final QueryListView2 lessonListView;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final LinearLayout callStatusContainer;

    @NonNull
    public final TextView contactButton;

    @NonNull
    public final TextView freeTrialButton;

    @NonNull
    public final TextView appointmentButton;

    /**
     * localFieldCount goes straight to ViewDataBinding. Several arguments share the type TextView,
     * so swapping two of them would still compile but would attach the wrong view to a field.
     */
    protected ActivitySingleClassDetailBinding(Object bindingComponent, View root, int localFieldCount, NavigationBarNew navBar, QueryListView2 lessonListView, TextView errorText, LinearLayout callStatusContainer, TextView contactButton, TextView freeTrialButton, TextView appointmentButton) {
        super(bindingComponent, root, localFieldCount);
        this.navBar = navBar;
        this.lessonListView = lessonListView;
        this.errorText = errorText;
        this.callStatusContainer = callStatusContainer;
        this.contactButton = contactButton;
        this.freeTrialButton = freeTrialButton;
        this.appointmentButton = appointmentButton;
    }
}
