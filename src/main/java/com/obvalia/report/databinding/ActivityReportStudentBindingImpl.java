/*
 * Builds the student report page binding by collecting its six id-bearing views in one pass over
 * the view tree. It hands them to the parent constructor in a fixed slot order. No variables are
 * bound, so after construction the only state is a dirty flag that invalidateAll raises and
 * executeBindings clears.
 */
package com.obvalia.report.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.report.R;

public class ActivityReportStudentBindingImpl extends ActivityReportStudentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot numbers start at 1 because slot 0 is the root. Each number must match the index
        // read in the private constructor; for example, R.id.editContent goes to slot 4 and is
        // cast to EditText there.
        sViewsWithIds.put(R.id.actionBarSystemBroadcast, 1);
        sViewsWithIds.put(R.id.imageAvatar, 2);
        sViewsWithIds.put(R.id.textName, 3);
        sViewsWithIds.put(R.id.editContent, 4);
        sViewsWithIds.put(R.id.textCurrentLength, 5);
        sViewsWithIds.put(R.id.textSend, 6);
    }

    public ActivityReportStudentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root plus the six ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ActivityReportStudentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts assume each id sits on a view of the matching type in the layout; a mismatch
        // throws ClassCastException here.
        super(bindingComponent, root, 0, (NavigationBarNew) bindings[1], (ImageView) bindings[2],
                (TextView) bindings[3], (EditText) bindings[4], (TextView) bindings[5], (TextView) bindings[6]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Marks the binding dirty at once, so hasPendingBindings reports true until the requested
        // rebind runs executeBindings.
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
