/*
 * Concrete binding for a layout with four id-bearing views and no variables. Construction maps the
 * view tree into five slots, casts slots 1 to 4 into the base fields, clears slot 0's tag,
 * registers this binding on root and calls invalidateAll. Afterwards only the dirty flag moves
 * between 1 and 0.
 */
package com.obvalia.course.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.course.R;

public class ActivityOfficialCourseFreeTrialBindingImpl extends ActivityOfficialCourseFreeTrialBinding {

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivFreeTrial, 1);
        sViewsWithIds.put(R.id.r1, 2);
        sViewsWithIds.put(R.id.etPhone, 3);
        // Id i must name a Button or a subclass, because slot 4 is cast to Button for btnConfirm.
        sViewsWithIds.put(R.id.i, 4);
    }

    private long mDirtyFlags = -1L;

    public ActivityOfficialCourseFreeTrialBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private ActivityOfficialCourseFreeTrialBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[1], (TextView) bindings[2], (EditText) bindings[3], (Button) bindings[4]);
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
        // Repeated calls before the rebind runs only rewrite the same value 1, so the flag never
        // holds more than that one bit.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ignores both arguments; nothing in this class reads a variable.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
