/*
 * Concrete binding for item_pad_appointment_header. A static table assigns each of five view ids a
 * slot, and mapBindings fills an array in one walk of the tree. The private constructor casts each
 * slot to its field type, tags the root with this binding and marks it dirty. Binding execution
 * only resets the flag, because no variables are bound.
 */
package cn.obvalia.junior.appointment.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

public class ItemPadAppointmentHeaderBindingImpl extends ItemPadAppointmentHeaderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots run from 1 to 5 in the order the base constructor takes its views; for example,
        // R.id.tvStudyPlan goes to slot 4, which becomes the fourth view argument. Changing a
        // number here means changing the matching cast.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.vgNextCoursePlan, 1);
        sViewsWithIds.put(R.id.tvNextCoursePlan, 2);
        sViewsWithIds.put(R.id.tvAdjustPlan, 3);
        sViewsWithIds.put(R.id.tvStudyPlan, 4);
        sViewsWithIds.put(R.id.tvScheduleCourse, 5);
    }

    public ItemPadAppointmentHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 slots: the root at 0 plus the five views mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ItemPadAppointmentHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view's real class in the layout, or a ClassCastException is
        // thrown here. The root's layout tag is then cleared and this binding stored in its place
        // through setRootTag.
        super(bindingComponent, root, 0, (LinearLayout) bindings[1], (TextView) bindings[2], (TextView) bindings[3], (TextView) bindings[4], (TextView) bindings[5]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Starts the binding dirty, so a first rebind is scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0 is the only flag; nonzero means pending.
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
        // Nothing is observed, so no change notification leads to a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No expressions to evaluate; clearing the flag is the whole bind step.
            mDirtyFlags = 0;
        }
    }

    /**
     * Every bit set until the constructor's invalidateAll narrows it to 0x1; all later changes
     * happen under the instance lock.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
