/*
 * Builds the salary account viewer binding: nine single-letter IDs map to slots 1 to 9,
 * mapBindings collects those views plus the root into a ten-slot array, and the constructor casts
 * them into the base fields, retags the root and schedules one rebind. With no variables in the
 * layout, executeBindings only resets mDirtyFlags.
 */
package com.obvalia.wallet.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SettingsActivityViewSalaryAccountBindingImpl extends SettingsActivityViewSalaryAccountBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each ID's slot equals the position of the same-named parameter in the base constructor;
        // for example id k goes to slot 5, which is passed fifth as k.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.obvalia.wallet.R.id.c, 1);
        sViewsWithIds.put(com.obvalia.wallet.R.id.d, 2);
        sViewsWithIds.put(com.obvalia.wallet.R.id.h, 3);
        sViewsWithIds.put(com.obvalia.wallet.R.id.i, 4);
        sViewsWithIds.put(com.obvalia.wallet.R.id.k, 5);
        sViewsWithIds.put(com.obvalia.wallet.R.id.f, 6);
        sViewsWithIds.put(com.obvalia.wallet.R.id.g, 7);
        sViewsWithIds.put(com.obvalia.wallet.R.id.j, 8);
        sViewsWithIds.put(com.obvalia.wallet.R.id.b, 9);
    }

    public SettingsActivityViewSalaryAccountBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: index 0 for the root and 1 to 9 for the mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private SettingsActivityViewSalaryAccountBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.obvalia.talk.baseui.widgets.NavigationBarNew) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.view.View) bindings[8]
            , (android.widget.FrameLayout) bindings[9]
            );
        ((View) bindings[0]).setTag(null);
        // Registering on the root lets the binding be retrieved from that view after inflation.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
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
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with every bit set, then the constructor's invalidateAll narrows it to 0x1; any
     * nonzero value counts as pending.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
