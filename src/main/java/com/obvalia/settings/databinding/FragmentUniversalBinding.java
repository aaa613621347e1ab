package com.obvalia.settings.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the permissions fragment; it looks its rows up by id.
 */
public abstract class FragmentUniversalBinding extends ViewDataBinding {
    protected FragmentUniversalBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
