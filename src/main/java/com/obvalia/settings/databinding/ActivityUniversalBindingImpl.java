/*
 * Builds the permissions page binding: mapBindings finds the two panel roots in slots one and two,
 * each is wrapped in its panel binding, and the page itself has no variables, so its bind pass
 * only clears the dirty flag.
 */
package com.obvalia.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.settings.R;

public class ActivityUniversalBindingImpl extends ActivityUniversalBinding {

    /**
     * No include table is passed, so the panel roots are found by id like plain views and wrapped
     * in the constructor.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_junior, 1);
        sViewsWithIds.put(R.id.layout_service, 2);
    }

    public ActivityUniversalBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: the root and the two panel roots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ActivityUniversalBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The included panels carry their own bindings, made on their root views.
        super(bindingComponent, root, 0,
                new LayoutSettingPermissionJuniorBindingImpl(bindingComponent, (View) bindings[1]),
                new LayoutSettingPermissionServiceBindingImpl(bindingComponent, (View) bindings[2]));
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Run after setRootTag, so the root is tagged before the first pass is requested.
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
        // Returns true for any id while storing nothing.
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

    /**
     * All bits set at first; the constructor's invalidateAll narrows it to 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
