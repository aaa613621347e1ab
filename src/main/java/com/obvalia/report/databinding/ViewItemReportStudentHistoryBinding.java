package com.obvalia.report.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for one row of a report history: the student's avatar and name, the report and its time.
 */
public abstract class ViewItemReportStudentHistoryBinding extends ViewDataBinding {
    @NonNull
    public final ImageView b;

    @NonNull
    public final TextView d;

    @NonNull
    public final TextView e;

    @NonNull
    public final TextView f;

    protected ViewItemReportStudentHistoryBinding(Object bindingComponent, View root, int localFieldCount,
            ImageView b, TextView d, TextView e, TextView f) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.d = d;
        this.e = e;
        this.f = f;
    }
}
