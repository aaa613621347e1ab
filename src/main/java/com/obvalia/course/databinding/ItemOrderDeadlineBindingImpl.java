/*
 * Attaches the row layout to ItemOrderDeadlineBinding. The view ids d, j, i, c, g, k, f, e, b and
 * l get slots 1 to 10 in that order, and mapBindings collects them with the root in slot 0. The
 * private constructor casts slots 1 to 9 to TextView and slot 10 to View. Nothing is bound to
 * data, so the dirty flag is the only state: invalidateAll sets it and executeBindings clears it.
 */
package com.obvalia.course.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ItemOrderDeadlineBindingImpl extends ItemOrderDeadlineBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.obvalia.course.R.id.d, 1);
        sViewsWithIds.put(com.obvalia.course.R.id.j, 2);
        sViewsWithIds.put(com.obvalia.course.R.id.i, 3);
        sViewsWithIds.put(com.obvalia.course.R.id.c, 4);
        sViewsWithIds.put(com.obvalia.course.R.id.g, 5);
        sViewsWithIds.put(com.obvalia.course.R.id.k, 6);
        sViewsWithIds.put(com.obvalia.course.R.id.f, 7);
        sViewsWithIds.put(com.obvalia.course.R.id.e, 8);
        sViewsWithIds.put(com.obvalia.course.R.id.b, 9);
        sViewsWithIds.put(com.obvalia.course.R.id.l, 10);
    }

    public ItemOrderDeadlineBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven is one more than the highest slot, 10. Adding a view needs a new slot here, a
        // larger count, and a new cast at the same index in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private ItemOrderDeadlineBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.view.View) bindings[10]
            );
        ((View) bindings[0]).setTag(null);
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
     * Set to -1 after the super call and before the rest of the constructor body, so the
     * constructor's invalidateAll leaves it at 1 and executeBindings later brings it to 0.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
