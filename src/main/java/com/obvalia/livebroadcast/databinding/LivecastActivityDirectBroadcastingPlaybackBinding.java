/*
 * Supplies a binding object for the playback screen's root that carries nothing: no view fields,
 * no variables, no observable fields, and overrides that are empty or return a constant.
 */
package com.obvalia.livebroadcast.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the playback of a live cast: the screen finds its views itself, so it binds none.
 */
public class LivecastActivityDirectBroadcastingPlaybackBinding extends ViewDataBinding {

    public LivecastActivityDirectBroadcastingPlaybackBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Constant false: nothing can mark this binding dirty, so executePendingBindings never has
        // work for it.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
