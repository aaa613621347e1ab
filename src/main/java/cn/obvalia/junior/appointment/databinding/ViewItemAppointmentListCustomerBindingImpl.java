/*
 * Finds the ten row views of layout h0 by id and passes them to the parent's fields; no data is
 * bound, so mDirtyFlags is the only state. The private constructor casts each slot by position,
 * marks the root with this binding and schedules one pass. That pass runs executeBindings, which
 * only clears the flag.
 */
package cn.obvalia.junior.appointment.databinding;

import android.widget.ImageView;
import android.widget.TextView;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

public class ViewItemAppointmentListCustomerBindingImpl extends ViewItemAppointmentListCustomerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot numbers match the parent's parameter order: R.id.imgCancel goes to slot 6 and is
        // cast to ImageView for imgCancel, and R.id.textPreview goes to slot 7 for textPreview.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.textAppointmentTime, 1);
        sViewsWithIds.put(R.id.textUserName, 2);
        sViewsWithIds.put(R.id.textCourseName, 3);
        sViewsWithIds.put(R.id.textLessonTitle, 4);
        sViewsWithIds.put(R.id.textOfficial, 5);
        sViewsWithIds.put(R.id.imgCancel, 6);
        sViewsWithIds.put(R.id.textPreview, 7);
        sViewsWithIds.put(R.id.tvEvaluation, 8);
        sViewsWithIds.put(R.id.textEnter, 9);
        sViewsWithIds.put(R.id.imgAvatar, 10);
    }

    public ViewItemAppointmentListCustomerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 11 slots hold the root at index 0 and the ten mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private ViewItemAppointmentListCustomerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[1], (TextView) bindings[2], (TextView) bindings[3], (TextView) bindings[4], (TextView) bindings[5], (ImageView) bindings[6], (TextView) bindings[7], (TextView) bindings[8], (TextView) bindings[9], (ImageView) bindings[10]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Called from the constructor after the field initializer, so this also replaces the
            // all-ones start value with 1.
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
        // Every id is accepted and nothing is stored.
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
