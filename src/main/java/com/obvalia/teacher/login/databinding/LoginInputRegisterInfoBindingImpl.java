/*
 * Builds the register-info binding from an inflated root. mapBindings walks the tree once and
 * places the root in slot 0 and the ten listed views in slots 1 to 10. The constructor casts those
 * slots into the parent's fields. No variables or expressions exist, so the rebinding hooks are
 * empty.
 */
package com.obvalia.teacher.login.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.obvalia.teacher.login.R;

public class LoginInputRegisterInfoBindingImpl extends LoginInputRegisterInfoBinding {

    /**
     * Maps each view id to its array slot; for example et_nickname goes to slot 3 and tv_country
     * to slot 7.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.f, 1);
        sViewsWithIds.put(R.id.et_inviter, 2);
        sViewsWithIds.put(R.id.et_nickname, 3);
        sViewsWithIds.put(R.id.et_password, 4);
        sViewsWithIds.put(R.id.img_avatar, 5);
        sViewsWithIds.put(R.id.v, 6);
        sViewsWithIds.put(R.id.tv_country, 7);
        sViewsWithIds.put(R.id.country_line, 8);
        sViewsWithIds.put(R.id.J, 9);
        sViewsWithIds.put(R.id.L, 10);
    }

    public LoginInputRegisterInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 11 is the root slot plus ten ids; null means no included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
    }

    private LoginInputRegisterInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A slot whose view has the wrong type throws a ClassCastException here.
        super(bindingComponent, root, 0, (TextView) bindings[1], (EditText) bindings[2], (EditText) bindings[3],
                (EditText) bindings[4], (ImageView) bindings[5], (View) bindings[6], (TextView) bindings[7],
                (View) bindings[8], (View) bindings[9], (View) bindings[10]);
        ((View) bindings[0]).setTag(null);
        // Stores the binding on the root, so DataBindingUtil.getBinding returns it for that view.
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
