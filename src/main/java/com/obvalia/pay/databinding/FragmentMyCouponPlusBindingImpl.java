/*
 * Builds the concrete binding for layout h by finding four views by id and casting them into the
 * base fields. mapBindings walks the root's view tree into a five-slot array. The private
 * constructor casts slots 1 to 4: a NavigationBarNew, a LinearLayout, and two entries kept as
 * plain View. The layout has no variables or observed fields, so the binding's state is
 * mDirtyFlags alone: construction sets it to 1 and asks for a rebind, and executeBindings clears
 * it.
 */
package com.obvalia.pay.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.pay.R;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

public class FragmentMyCouponPlusBindingImpl extends FragmentMyCouponPlusBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 holds the root layout, so the ids start at 1.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.navBar, 1);
        sViewsWithIds.put(R.id.shadow_container, 2);
        sViewsWithIds.put(R.id.coupon_entry, 3);
        sViewsWithIds.put(R.id.code_key_entry, 4);
    }

    public FragmentMyCouponPlusBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 5 is one more than the highest slot, 4, in the table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private FragmentMyCouponPlusBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (NavigationBarNew) bindings[1]
            , (LinearLayout) bindings[2]
            , (View) bindings[3]
            , (View) bindings[4]
            );
        ((View) bindings[0]).setTag(null);
        // Records this binding on the root view so it can be fetched from that view later.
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
            // Any set bit means a rebind is due. The flag is 0 only after executeBindings has run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is registered, so no field change triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
