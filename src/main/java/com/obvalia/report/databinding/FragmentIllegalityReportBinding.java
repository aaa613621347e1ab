/*
 * Declares the form's three views as final fields that a subclass fills once through the protected
 * constructor, in the order navBar, btnReport, etReason.
 */
package com.obvalia.report.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the illegality report form: the title bar, the reason field and the report button.
 */
public abstract class FragmentIllegalityReportBinding extends ViewDataBinding {
    @NonNull
    public final NavigationBarNew navBar;

    @NonNull
    public final TextView btnReport;

    @NonNull
    public final EditText etReason;

    /**
     * localFieldCount goes straight to ViewDataBinding; the Impl passes 0 because it watches no
     * observable fields.
     */
    protected FragmentIllegalityReportBinding(Object bindingComponent, View root, int localFieldCount, NavigationBarNew navBar, TextView btnReport, EditText etReason) {
        super(bindingComponent, root, localFieldCount);
        this.navBar = navBar;
        this.btnReport = btnReport;
        this.etReason = etReason;
    }
}
