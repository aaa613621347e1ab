package com.obvalia.report.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for one row of the lesson issue-type dropdown: the type's description.
 */
public abstract class ViewItemReportLessonIssueTypeBinding extends ViewDataBinding {
    @NonNull
    public final TextView textDes;

    protected ViewItemReportLessonIssueTypeBinding(Object bindingComponent, View root, int localFieldCount, TextView textDes) {
        super(bindingComponent, root, localFieldCount);
        this.textDes = textDes;
    }
}
