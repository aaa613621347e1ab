/*
 * Keeps four views of a layout, two as plain View and two as LinearLayout, in public final fields
 * set once by the constructor.
 */
package com.obvalia.teacher.settings.databinding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the student tags page: chosen and offered tag rows.
 */
public abstract class CustomerSettingActivityModifyCustomerTagsBinding extends ViewDataBinding {
    @NonNull
    public final View c;

    @NonNull
    public final View e;

    @NonNull
    public final LinearLayout h;

    @NonNull
    public final LinearLayout i;

    /**
     * The subclass passes its slots 1 to 4 in this parameter order.
     */
    protected CustomerSettingActivityModifyCustomerTagsBinding(Object bindingComponent, View root, int localFieldCount, View c, View e, LinearLayout h, LinearLayout i) {
        super(bindingComponent, root, localFieldCount);
        this.c = c;
        this.e = e;
        this.h = h;
        this.i = i;
    }
}
