/*
 * Builds the register binding from an inflated root. mapBindings puts the root in slot 0 and the
 * four listed views in slots 1 to 4. The constructor casts these slots into the parent's fields.
 * With no variables, the rebinding methods are no-ops.
 */
package com.obvalia.teacher.login.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.obvalia.teacher.login.R;
import com.obvalia.teacher.login.view.InputPhoneNumberView;

public class LoginActivityRegisterBindingImpl extends LoginActivityRegisterBinding {

    /**
     * Maps each view id to its array slot; slot 0 stays reserved for the root.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_next, 1);
        sViewsWithIds.put(R.id.cb_agreement, 2);
        sViewsWithIds.put(R.id.phone_input, 3);
        sViewsWithIds.put(R.id.tv_notice, 4);
    }

    public LoginActivityRegisterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 5 is one root slot plus four ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private LoginActivityRegisterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A view of the wrong type at one of these ids would throw a ClassCastException here, at
        // construction.
        super(bindingComponent, root, 0, (TextView) bindings[1], (CheckBox) bindings[2],
                (InputPhoneNumberView) bindings[3], (TextView) bindings[4]);
        ((View) bindings[0]).setTag(null);
        // Marks the root as owned by this binding for DataBindingUtil.getBinding.
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    /**
     * With no declared variables, every id is refused.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
