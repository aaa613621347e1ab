/*
 * Looks up the layout's ten views by id and hands them to the parent constructor, then runs the
 * same dirty-flag cycle as the other bindings of this package. invalidateAll sets bit 0x1 and
 * requests a rebind, hasPendingBindings reports a non-zero flag, and executeBindings resets it to
 * zero. No variable or observable field is bound, so the views are never written here.
 */
package com.obvalia.wallet.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SettingsFragmentViewSalaryAccountBankBindingImpl extends SettingsFragmentViewSalaryAccountBankBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot numbers 1 to 10 follow the order of the parent's constructor parameters, not the
        // letters of the ids. For example, f sits in slot 9 and is cast to View, and l sits in
        // slot 10.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.obvalia.wallet.R.id.e, 1);
        sViewsWithIds.put(com.obvalia.wallet.R.id.b, 2);
        sViewsWithIds.put(com.obvalia.wallet.R.id.h, 3);
        sViewsWithIds.put(com.obvalia.wallet.R.id.d, 4);
        sViewsWithIds.put(com.obvalia.wallet.R.id.i, 5);
        sViewsWithIds.put(com.obvalia.wallet.R.id.k, 6);
        sViewsWithIds.put(com.obvalia.wallet.R.id.c, 7);
        sViewsWithIds.put(com.obvalia.wallet.R.id.j, 8);
        sViewsWithIds.put(com.obvalia.wallet.R.id.f, 9);
        sViewsWithIds.put(com.obvalia.wallet.R.id.l, 10);
    }

    public SettingsFragmentViewSalaryAccountBankBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is one root slot plus ten id slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private SettingsFragmentViewSalaryAccountBankBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 means no observable objects are tracked, which is why onFieldChange
        // can return false every time.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.view.View) bindings[9]
            , (android.widget.TextView) bindings[10]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Marks the binding dirty right after setup, so the first rebind pass still runs even
        // though it has nothing to set.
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

    private long mDirtyFlags = 0xffffffffffffffffL;
}
