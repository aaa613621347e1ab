package com.obvalia.settings.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the change-language page, a frame that holds the language fragment.
 */
public abstract class ActivtiyChangeLanguageBinding extends ViewDataBinding {
    protected ActivtiyChangeLanguageBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
