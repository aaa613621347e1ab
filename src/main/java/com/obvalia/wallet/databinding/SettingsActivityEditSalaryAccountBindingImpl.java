/*
 * Builds the salary-account editor binding: thirteen layout IDs map to slots 1 to 13, mapBindings
 * fills a fourteen-slot array from the inflated tree, and the private constructor casts every slot
 * into the base class's fields in slot order. It then clears the root's tag, stores itself on the
 * root and marks a single pending rebind. Because the layout declares no variables or observable
 * fields, executeBindings only clears mDirtyFlags.
 */
package com.obvalia.wallet.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SettingsActivityEditSalaryAccountBindingImpl extends SettingsActivityEditSalaryAccountBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each key is a view ID and each value the array index that view lands in; index 0 is
        // never used here because mapBindings keeps it for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.obvalia.wallet.R.id.fl_fragment_container, 1);
        sViewsWithIds.put(com.obvalia.wallet.R.id.v_extra_info_title, 2);
        sViewsWithIds.put(com.obvalia.wallet.R.id.v_extra_info_content, 3);
        sViewsWithIds.put(com.obvalia.wallet.R.id.v_extra_info_divider, 4);
        sViewsWithIds.put(com.obvalia.wallet.R.id.v_extra_tip_title, 5);
        sViewsWithIds.put(com.obvalia.wallet.R.id.v_extra_tip_content, 6);
        sViewsWithIds.put(com.obvalia.wallet.R.id.v_extra_tip_divider, 7);
        sViewsWithIds.put(com.obvalia.wallet.R.id.tv_account_platform, 8);
        sViewsWithIds.put(com.obvalia.wallet.R.id.v_bank_agreement_mask, 9);
        sViewsWithIds.put(com.obvalia.wallet.R.id.rl_bank_agreement_panel, 10);
        sViewsWithIds.put(com.obvalia.wallet.R.id.tv_online_pay_agreement, 11);
        sViewsWithIds.put(com.obvalia.wallet.R.id.btn_close_bank_agreement, 12);
        sViewsWithIds.put(com.obvalia.wallet.R.id.tv_yun_zhi_fu_agreement, 13);
    }

    public SettingsActivityEditSalaryAccountBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Fourteen is one root slot plus the thirteen mapped IDs; with a smaller count, indices up
        // to 13 would fall outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private SettingsActivityEditSalaryAccountBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // For example, slot 10 holds the view with id rl_bank_agreement_panel and is cast to
        // RelativeLayout; a layout using another type there would throw ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.view.View) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.view.View) bindings[9]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Runs last so the first rebind is requested only after the fields and the root tag are
        // set.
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
