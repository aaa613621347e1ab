/*
 * Finds two views by id, casts them into the superclass fields, and then keeps only a
 * pending-rebind flag, since the layout has nothing to bind.
 */
package com.obvalia.course.databinding;

import android.util.SparseIntArray;
import android.view.View;
import cn.cydevex.ui.widget.queryview.QueryListView2;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import androidx.databinding.DataBindingComponent;

import com.obvalia.course.R;

public class ActivityCategoryDetailMultiClassBindingImpl extends ActivityCategoryDetailMultiClassBinding {

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The two ids map to slots 1 and 2; the private constructor reads the same indexes, so
        // renumbering one side alone would hand the wrong view to a field or fail a cast.
        sViewsWithIds.put(R.id.navBar, 1);
        sViewsWithIds.put(R.id.qvCourseList, 2);
    }

    private long mDirtyFlags = -1L;

    public ActivityCategoryDetailMultiClassBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Array size 3: slot 0 plus the two mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private ActivityCategoryDetailMultiClassBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (NavigationBarNew) bindings[1], (QueryListView2) bindings[2]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Sets the flag to 1, so hasPendingBindings answers true until the first executeBindings.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    /**
     * With 0 local fields given to super, no observable is tracked, and returning false never asks
     * for a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
