/*
 * Builds the verify-code binding and, unlike the other login bindings, keeps a dirty flag. The
 * constructor marks the binding dirty and requests a rebind. executeBindings later clears the
 * flag, and hasPendingBindings reports true until then. No variables or expressions are bound.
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
import androidx.databinding.ViewDataBinding;
import com.obvalia.teacher.login.R;

public class LoginActivityInputVertifycodeBindingImpl extends LoginActivityInputVertifycodeBinding {

    /**
     * Null: this layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.c, 1);
        sViewsWithIds.put(R.id.picture_code_input, 2);
        sViewsWithIds.put(R.id.d, 3);
        sViewsWithIds.put(R.id.q, 4);
        sViewsWithIds.put(R.id.h, 5);
        sViewsWithIds.put(R.id.S, 6);
        sViewsWithIds.put(R.id.j, 7);
    }

    public LoginActivityInputVertifycodeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 8 is the root slot plus the seven listed ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private LoginActivityInputVertifycodeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (View) bindings[1], (EditText) bindings[2], (EditText) bindings[3], (ImageView) bindings[4], (TextView) bindings[5], (TextView) bindings[6], (View) bindings[7]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // This runs after mDirtyFlags' initializer, which executes as soon as super returns, so
        // the flag ends at 1 before the first rebind.
        invalidateAll();
    }

    /**
     * Sets the single dirty bit and schedules executeBindings through requestRebind.
     */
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

    /**
     * Returns true for any id while storing nothing.
     */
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
        // Clearing the flag is all that executeBindings does; hasPendingBindings then reports
        // false.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with every bit set; synchronized (this) guards each read and write of it.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
