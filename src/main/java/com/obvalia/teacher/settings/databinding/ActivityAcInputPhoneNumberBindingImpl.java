/*
 * Finds the views of the phone-number layout and builds the binding around them. The static id
 * table gives each view with an id a numbered slot. The public constructor hands the root and that
 * table to mapBindings, and the private constructor casts each slot to the type the parent class
 * expects. The class keeps no variables and watches no fields, so a rebind only touches the dirty
 * flag: invalidateAll sets it, hasPendingBindings reads it and executeBindings resets it to zero.
 */
package com.obvalia.teacher.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.obvalia.talk.baseui.widgets.NavigationBar;
import com.obvalia.teacher.login.view.InputPasswordView;
import com.obvalia.teacher.login.view.InputPhoneNumberView;
import com.obvalia.teacher.settings.R;

public class ActivityAcInputPhoneNumberBindingImpl extends ActivityAcInputPhoneNumberBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the array mapBindings returns. Slot 0 is the root, so
        // the ids use 1 to 5, and their order must match the casts in the private constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.c, 1);
        sViewsWithIds.put(R.id.navBar, 2);
        sViewsWithIds.put(R.id.e, 3);
        sViewsWithIds.put(R.id.g, 4);
        sViewsWithIds.put(R.id.h, 5);
    }

    public ActivityAcInputPhoneNumberBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the array size: the root plus the five ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ActivityAcInputPhoneNumberBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The view with id navBar fills slot 2, which is cast to NavigationBar here. A view of
        // another type under that id fails with ClassCastException when the binding is built.
        super(bindingComponent, root, 0, (TextView) bindings[1], (NavigationBar) bindings[2], (TextView) bindings[3], (InputPasswordView) bindings[4], (InputPhoneNumberView) bindings[5]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Replaces the all-ones start value of mDirtyFlags with 1 and asks for a first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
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
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
