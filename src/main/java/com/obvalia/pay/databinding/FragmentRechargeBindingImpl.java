/*
 * Builds the concrete recharge binding by finding seventeen views by id and casting them into the
 * base fields. mapBindings walks the root's view tree into an 18-slot array, placing the root at
 * slot 0 and each id at the slot given in sViewsWithIds. The private constructor casts slots 1 to
 * 17 in the superclass's parameter order. The layout has no variables or observed fields, so
 * mDirtyFlags is the only state: construction sets it to 1, and executeBindings clears it.
 */
package com.obvalia.pay.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class FragmentRechargeBindingImpl extends FragmentRechargeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Each id gets the slot of its constructor parameter. Slot 1 is navBar and 2 the reward
        // hint. Slots 3 to 7 are the preset amounts and 8 the other amount. Slots 9 to 12 are the
        // activity block, 13 to 15 the payment views, 16 more payment and 17 tips.
        sViewsWithIds.put(com.obvalia.pay.R.id.navBar, 1);
        sViewsWithIds.put(com.obvalia.pay.R.id.tv_reward_hint, 2);
        sViewsWithIds.put(com.obvalia.pay.R.id.sl_amount_1, 3);
        sViewsWithIds.put(com.obvalia.pay.R.id.sl_amount_2, 4);
        sViewsWithIds.put(com.obvalia.pay.R.id.sl_amount_3, 5);
        sViewsWithIds.put(com.obvalia.pay.R.id.sl_amount_4, 6);
        sViewsWithIds.put(com.obvalia.pay.R.id.sl_amount_5, 7);
        sViewsWithIds.put(com.obvalia.pay.R.id.sl_other_amount, 8);
        sViewsWithIds.put(com.obvalia.pay.R.id.vg_activity, 9);
        sViewsWithIds.put(com.obvalia.pay.R.id.tv_activity_title, 10);
        sViewsWithIds.put(com.obvalia.pay.R.id.tv_activity_description, 11);
        sViewsWithIds.put(com.obvalia.pay.R.id.btn_activity, 12);
        sViewsWithIds.put(com.obvalia.pay.R.id.btn_alipay, 13);
        sViewsWithIds.put(com.obvalia.pay.R.id.btn_wechat_pay, 14);
        sViewsWithIds.put(com.obvalia.pay.R.id.btn_paypal, 15);
        sViewsWithIds.put(com.obvalia.pay.R.id.tv_more_payment, 16);
        sViewsWithIds.put(com.obvalia.pay.R.id.tv_tips, 17);
    }

    public FragmentRechargeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 18 is the 17 ids plus the root at slot 0. In general, a table whose highest
        // slot is n needs n + 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }

    /**
     * Each cast takes the slot its id was mapped to. If a layout view's class differs from its
     * cast, a ClassCastException is thrown before any field is set.
     */
    private FragmentRechargeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.obvalia.talk.baseui.widgets.NavigationBarNew) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (com.obvalia.pay.pay.SelectLabel) bindings[3]
            , (com.obvalia.pay.pay.SelectLabel) bindings[4]
            , (com.obvalia.pay.pay.SelectLabel) bindings[5]
            , (com.obvalia.pay.pay.SelectLabel) bindings[6]
            , (com.obvalia.pay.pay.SelectLabel) bindings[7]
            , (com.obvalia.pay.pay.InputLabel) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Leaves the flag at 1 with a rebind requested, so hasPendingBindings is true until
        // executeBindings first runs.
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
     * All bits are set at first. invalidateAll in the constructor then narrows the flag to 1, and
     * executeBindings clears it to 0.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
