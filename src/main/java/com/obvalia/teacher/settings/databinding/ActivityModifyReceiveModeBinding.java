/*
 * Exposes the two views of its layout as final fields, set once at construction.
 */
package com.obvalia.teacher.settings.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the receive-mode page: its two choices.
 */
public abstract class ActivityModifyReceiveModeBinding extends ViewDataBinding {
    @NonNull
    public final View d;

    @NonNull
    public final View e;

    /**
     * The subclass fills these from slots 1 and 2 of its bindings array.
     */
    protected ActivityModifyReceiveModeBinding(Object bindingComponent, View root, int localFieldCount, View d, View e) {
        super(bindingComponent, root, localFieldCount);
        this.d = d;
        this.e = e;
    }
}
