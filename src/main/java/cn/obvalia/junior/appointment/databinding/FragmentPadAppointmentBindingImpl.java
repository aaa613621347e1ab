/*
 * Concrete binding for fragment_pad_appointment. The public constructor walks the root view once
 * to collect the views with ids into an array. The private constructor hands the RecyclerView to
 * the base class and stores this binding on the root. The dirty-flag methods keep the binding
 * lifecycle running, although no values are bound.
 */
package cn.obvalia.junior.appointment.databinding;

import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

public class FragmentPadAppointmentBindingImpl extends FragmentPadAppointmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps a view id to its slot in the array that mapBindings returns. Slot 0 is the root, so
        // the RecyclerView lands in slot 1, and the cast in the private constructor must read that
        // same slot.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recyclerView, 1);
    }

    public FragmentPadAppointmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 2 sizes the array: the root plus the one view with an id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private FragmentPadAppointmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[1] is the RecyclerView, as sViewsWithIds placed it. The root's layout tag is
        // then cleared and replaced with this binding through setRootTag, which is how
        // DataBindingUtil later finds the binding for that view.
        super(bindingComponent, root, 0, (RecyclerView) bindings[1]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Sets the flag and schedules a first rebind as soon as the binding exists.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0 is the only flag used here; any nonzero value means a rebind is pending.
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
        // Returns false because no observable fields are tracked (the local field count is 0), so
        // no field change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No variables feed any view, so executing the bindings only clears the pending flag;
            // after this, hasPendingBindings reports false.
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with every bit set, the constructor's invalidateAll narrows it to 0x1, and
     * executeBindings clears it to 0; every read and write after construction takes the instance
     * lock.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
