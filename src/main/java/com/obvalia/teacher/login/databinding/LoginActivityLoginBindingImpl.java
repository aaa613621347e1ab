/*
 * Builds the login binding from an inflated root. mapBindings collects the root into slot 0 and
 * the six listed ids into slots 1 to 6. The constructor passes those slots to the parent and marks
 * the root as owned by this binding. There are no variables or expressions, so nothing is rebound.
 */
package com.obvalia.teacher.login.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.obvalia.talk.baseui.widgets.NavigationBar;
import com.obvalia.teacher.login.R;
import com.obvalia.teacher.login.view.InputPasswordView;
import com.obvalia.teacher.login.view.InputPhoneNumberView;

public class LoginActivityLoginBindingImpl extends LoginActivityLoginBinding {

    /**
     * Maps each view id to its array slot; navBar takes slot 2.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.b, 1);
        sViewsWithIds.put(R.id.navBar, 2);
        sViewsWithIds.put(R.id.e, 3);
        sViewsWithIds.put(R.id.h, 4);
        sViewsWithIds.put(R.id.m, 5);
        sViewsWithIds.put(R.id.n, 6);
    }

    public LoginActivityLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 7 is the root slot plus six ids; null means no included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private LoginActivityLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the type that the parent constructor declares at that position.
        super(bindingComponent, root, 0, (TextView) bindings[1], (NavigationBar) bindings[2],
                (CheckBox) bindings[3], (TextView) bindings[4], (InputPasswordView) bindings[5],
                (InputPhoneNumberView) bindings[6]);
        ((View) bindings[0]).setTag(null);
        // Lets DataBindingUtil.getBinding return this binding for the root view.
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
     * Without declared variables, every id is refused.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * No expressions, so there is nothing to write to the views.
     */
    @Override
    protected void executeBindings() {
    }
}
