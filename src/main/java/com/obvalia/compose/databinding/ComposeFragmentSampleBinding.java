/*
 * Abstract binding that exposes the layout's ComposeView as the final field b, set once by the
 * subclass constructor, which also passes the root and local field count on to ViewDataBinding.
 */
package com.obvalia.compose.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the compose fragment's sample layout: its one ComposeView.
 */
public abstract class ComposeFragmentSampleBinding extends ViewDataBinding {
    @NonNull
    public final ComposeView b;

    protected ComposeFragmentSampleBinding(Object bindingComponent, View root, int localFieldCount, ComposeView b) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
    }
}
