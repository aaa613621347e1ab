/*
 * Wraps the single container view of its layout in a final field, so the page can fill it without
 * an id lookup.
 */
package com.obvalia.teacher.settings.databinding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the certification page: the slot the certification blocks go in.
 */
public abstract class ActivityModifyCertificationBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout certificationContainer;

    /**
     * Called by the subclass with the container from slot 1 of its bindings array.
     */
    protected ActivityModifyCertificationBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout certificationContainer) {
        super(bindingComponent, root, localFieldCount);
        this.certificationContainer = certificationContainer;
    }
}
