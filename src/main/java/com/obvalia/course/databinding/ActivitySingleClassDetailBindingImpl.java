/*
 * Builds an ActivitySingleClassDetailBinding from an inflated root. sViewsWithIds gives seven view
 * ids slots 1 to 7, mapBindings walks the root into an eight-element array, and the private
 * constructor casts each slot to its field type in order. No variables are bound, so invalidateAll
 * only marks the binding dirty and asks for a rebind, and executeBindings then just clears the
 * flag.
 */
package com.obvalia.course.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.cydevex.ui.widget.queryview.QueryListView2;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.course.R;

public class ActivitySingleClassDetailBindingImpl extends ActivitySingleClassDetailBinding {

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.navBar, 1);
        sViewsWithIds.put(R.id.lessonListView, 2);
        sViewsWithIds.put(R.id.errorText, 3);
        sViewsWithIds.put(R.id.callStatusContainer, 4);
        // Ids W, G3 and z2 take slots 5 to 7, which the constructor passes on as contactButton,
        // freeTrialButton and appointmentButton.
        sViewsWithIds.put(R.id.W, 5);
        sViewsWithIds.put(R.id.G3, 6);
        sViewsWithIds.put(R.id.z2, 7);
    }

    private long mDirtyFlags = -1L;

    public ActivitySingleClassDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The size 8 must stay one past the highest slot in sViewsWithIds, or reading bindings[7]
        // would go out of range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private ActivitySingleClassDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (NavigationBarNew) bindings[1], (QueryListView2) bindings[2], (TextView) bindings[3], (LinearLayout) bindings[4], (TextView) bindings[5], (TextView) bindings[6], (TextView) bindings[7]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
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

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
