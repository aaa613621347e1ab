/*
 * Builds the set-password binding. mapBindings fills slot 0 with the root and slots 1 and 2 with
 * the listed views, and the constructor hands them to the parent. Nothing is bound, so each
 * binding hook does nothing.
 */
package com.obvalia.teacher.login.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.obvalia.teacher.login.R;

public class LoginActivitySetpasswordBindingImpl extends LoginActivitySetpasswordBinding {

    /**
     * Maps each view id to its array slot; the root keeps slot 0.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_next, 1);
        sViewsWithIds.put(R.id.etPassword, 2);
    }

    public LoginActivitySetpasswordBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 3 is the root slot plus two ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private LoginActivitySetpasswordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // btn_next is passed on as a plain View, so any view type fits that slot; etPassword must
        // be an EditText.
        super(bindingComponent, root, 0, (View) bindings[1], (EditText) bindings[2]);
        ((View) bindings[0]).setTag(null);
        // Marks the root as owned by this binding so DataBindingUtil.getBinding can find it.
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
     * There are no declared variables, so any id is refused.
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
