/*
 * Builds the concrete binding for layout d by finding six views by id and casting them into the
 * base fields. mapBindings walks the root's view tree into a seven-slot array, with the root in
 * slot 0 and each id in its mapped slot. The private constructor casts slots 1 to 6 in parameter
 * order. The layout has no variables or observed fields, so mDirtyFlags is the only state.
 */
package com.obvalia.pay.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ActivityTransferBindingImpl extends ActivityTransferBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The ids fill slots 1 to 6 in constructor order: navBar feeds field c, U feeds
        // amountText, s feeds amountInput, and q0, y0 and u0 feed the three buttons in the order
        // alipay, wechat, confirm.
        sViewsWithIds.put(com.obvalia.pay.R.id.navBar, 1);
        sViewsWithIds.put(com.obvalia.pay.R.id.U, 2);
        sViewsWithIds.put(com.obvalia.pay.R.id.s, 3);
        sViewsWithIds.put(com.obvalia.pay.R.id.q0, 4);
        sViewsWithIds.put(com.obvalia.pay.R.id.y0, 5);
        sViewsWithIds.put(com.obvalia.pay.R.id.u0, 6);
    }

    public ActivityTransferBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 7 is the six ids plus the root's slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ActivityTransferBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.obvalia.talk.baseui.widgets.NavigationBarNew) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[6]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Construction ends with the flag set to 1 and a rebind requested. hasPendingBindings
        // therefore reports true until executeBindings first runs.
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
