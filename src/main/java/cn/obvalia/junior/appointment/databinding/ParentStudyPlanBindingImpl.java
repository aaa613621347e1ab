/*
 * Finds the thirteen views of one study-plan list entry by id and passes them to the parent's
 * fields. No variables or observable fields are bound, so the dirty flag is the only state and
 * executeBindings just clears it. Construction maps ids to slots, casts each slot by position,
 * marks the root with this binding and schedules one binding pass.
 */
package cn.obvalia.junior.appointment.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

public class ParentStudyPlanBindingImpl extends ParentStudyPlanBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot numbers follow the parent constructor's parameters: R.id.k goes to slot 7, which is
        // cast to ImageView and becomes k, and R.id.q goes to slot 11 and becomes the View q.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.b, 1);
        sViewsWithIds.put(R.id.c, 2);
        sViewsWithIds.put(R.id.f, 3);
        sViewsWithIds.put(R.id.g, 4);
        sViewsWithIds.put(R.id.i, 5);
        sViewsWithIds.put(R.id.j, 6);
        sViewsWithIds.put(R.id.k, 7);
        sViewsWithIds.put(R.id.m, 8);
        sViewsWithIds.put(R.id.o, 9);
        sViewsWithIds.put(R.id.p, 10);
        sViewsWithIds.put(R.id.q, 11);
        sViewsWithIds.put(R.id.r, 12);
        sViewsWithIds.put(R.id.s, 13);
    }

    public ParentStudyPlanBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 14 slots hold the root at index 0 and the thirteen mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private ParentStudyPlanBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (View) bindings[1], (View) bindings[2], (View) bindings[3], (View) bindings[4], (View) bindings[5], (View) bindings[6], (ImageView) bindings[7], (TextView) bindings[8], (TextView) bindings[9], (TextView) bindings[10], (View) bindings[11], (TextView) bindings[12], (TextView) bindings[13]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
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
        // Returns true for every id without storing anything.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag is all a pass does, so hasPendingBindings turns false afterwards.
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
