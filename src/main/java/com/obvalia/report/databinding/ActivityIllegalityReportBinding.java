package com.obvalia.report.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the illegality report page, which only hosts the report fragment.
 */
public abstract class ActivityIllegalityReportBinding extends ViewDataBinding {
    protected ActivityIllegalityReportBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
