/*
 * Exposes the permissions page's two included panels as their own bindings, so callers reach each
 * panel's views through layoutJunior and layoutService.
 */
package com.obvalia.settings.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the permissions page: the two included panels of permission rows, one per build.
 */
public abstract class ActivityUniversalBinding extends ViewDataBinding {
    /**
     * Typed as the panel's binding, not as a View.
     */
    @NonNull
    public final LayoutSettingPermissionJuniorBinding layoutJunior;

    @NonNull
    public final LayoutSettingPermissionServiceBinding layoutService;

    /**
     * Both panel bindings are made by the caller and stored once.
     */
    protected ActivityUniversalBinding(Object bindingComponent, View root, int localFieldCount,
                                       LayoutSettingPermissionJuniorBinding layoutJunior,
                                       LayoutSettingPermissionServiceBinding layoutService) {
        super(bindingComponent, root, localFieldCount);
        this.layoutJunior = layoutJunior;
        this.layoutService = layoutService;
    }
}
