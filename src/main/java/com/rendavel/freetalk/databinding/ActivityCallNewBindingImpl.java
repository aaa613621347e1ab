/*
 * Binds a call-screen layout that declares no binding variables. The static table pairs ten view
 * ids with slots in an eleven-slot array, mapBindings fills that array from the inflated root, and
 * the private constructor hands each slot to the base class as a typed view reference. A single
 * dirty-flag word, guarded by this object's lock, records whether a rebind is pending.
 * invalidateAll sets it and executeBindings clears it, and since there are no expressions to
 * evaluate, a rebind does nothing else.
 */
package com.rendavel.freetalk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.rendavel.freetalk.R;

public class ActivityCallNewBindingImpl extends ActivityCallNewBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 has no id entry here; the constructor reads that slot as the root RelativeLayout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.F, 1);
        sViewsWithIds.put(R.id.f, 2);
        sViewsWithIds.put(R.id.X, 3);
        sViewsWithIds.put(R.id.W, 4);
        sViewsWithIds.put(R.id.i0, 5);
        sViewsWithIds.put(R.id.P, 6);
        sViewsWithIds.put(R.id.O, 7);
        sViewsWithIds.put(R.id.N, 8);
        sViewsWithIds.put(R.id.M, 9);
        sViewsWithIds.put(R.id.D, 10);
    }

    public ActivityCallNewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the array size: slot 0 plus the ten id-mapped slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivityCallNewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable fields this binding tracks, so no field changes are
        // watched.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[2]
            , (com.obvalia.talk.baseui.widgets.NavigationBarNew) bindings[10]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.FrameLayout) bindings[5]
            );
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Schedules the first pass, so hasPendingBindings reports true until executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flag is overwritten rather than ORed because 0x1 is the only flag bit in
                // use.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With nothing to evaluate, clearing the flag is the whole bind pass, after which
            // hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
