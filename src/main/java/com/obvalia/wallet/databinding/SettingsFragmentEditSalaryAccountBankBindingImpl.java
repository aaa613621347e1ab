/*
 * Builds the bank card form binding: twelve IDs map to slots 1 to 12, mapBindings fills a
 * thirteen-slot array from the inflated tree, and the constructor casts each slot to EditText,
 * TextView, LinearLayout, GridView or Button for the base fields. It then clears the root's tag,
 * stores this binding on the root and requests one rebind, whose executeBindings only clears the
 * dirty flag because the layout has no expressions.
 */
package com.obvalia.wallet.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SettingsFragmentEditSalaryAccountBankBindingImpl extends SettingsFragmentEditSalaryAccountBankBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The order here is the contract with the constructor below; for example btn_save is slot
        // 12 and is read back as bindings[12] into btnSave.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.obvalia.wallet.R.id.et_user_name, 1);
        sViewsWithIds.put(com.obvalia.wallet.R.id.et_bank_account, 2);
        sViewsWithIds.put(com.obvalia.wallet.R.id.tv_bank_name, 3);
        sViewsWithIds.put(com.obvalia.wallet.R.id.et_sub_bank, 4);
        sViewsWithIds.put(com.obvalia.wallet.R.id.tv_bank_city, 5);
        sViewsWithIds.put(com.obvalia.wallet.R.id.tv_identity_type, 6);
        sViewsWithIds.put(com.obvalia.wallet.R.id.et_identity_num, 7);
        sViewsWithIds.put(com.obvalia.wallet.R.id.vg_identity_pic, 8);
        sViewsWithIds.put(com.obvalia.wallet.R.id.gv_identity_photos, 9);
        sViewsWithIds.put(com.obvalia.wallet.R.id.tv_country, 10);
        sViewsWithIds.put(com.obvalia.wallet.R.id.vg_agreement_signed, 11);
        sViewsWithIds.put(com.obvalia.wallet.R.id.btn_save, 12);
    }

    public SettingsFragmentEditSalaryAccountBankBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Thirteen is the root plus twelve mapped views; a mapped ID absent from the inflated
        // layout leaves its slot null, which reaches the @NonNull field unchanged.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private SettingsFragmentEditSalaryAccountBankBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.EditText) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.EditText) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.GridView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.Button) bindings[12]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Only bit 0 is used, because the layout has a single dirty state to track.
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
        // Reports success for any id and keeps nothing, since the layout has no variables to hold.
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
