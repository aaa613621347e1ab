/*
 * Concrete binding for item_pad_appointment_single. A static table gives each of the eight view
 * ids a slot, mapBindings fills an array from one pass over the root, and the private constructor
 * casts each slot into the base fields. It then tags the root with this binding and schedules a
 * first rebind. The dirty flag is the only state, since no variables are bound.
 */
package cn.obvalia.junior.appointment.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

public class ItemPadAppointmentSingleBindingImpl extends ItemPadAppointmentSingleBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, so the views take 1 to 8 in constructor order; for example,
        // R.id.ivPreviewIcon maps to 5 and is cast to ImageView from bindings[5]. Any new view
        // needs a new slot here, a larger count below and a matching cast.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvCourseName, 1);
        sViewsWithIds.put(R.id.tvTitle, 2);
        sViewsWithIds.put(R.id.tvTime, 3);
        sViewsWithIds.put(R.id.vgPreview, 4);
        sViewsWithIds.put(R.id.ivPreviewIcon, 5);
        sViewsWithIds.put(R.id.tvPreview, 6);
        sViewsWithIds.put(R.id.tvEnterClassroom, 7);
        sViewsWithIds.put(R.id.tvCancel, 8);
    }

    public ItemPadAppointmentSingleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots: the root plus eight views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private ItemPadAppointmentSingleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view class in the layout, or construction fails with a
        // ClassCastException. Afterwards the root's layout tag is cleared and replaced by this
        // binding through setRootTag.
        super(bindingComponent, root, 0, (TextView) bindings[1], (TextView) bindings[2], (TextView) bindings[3], (LinearLayout) bindings[4], (ImageView) bindings[5], (TextView) bindings[6], (TextView) bindings[7], (TextView) bindings[8]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Marks the binding dirty and asks for its first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // One flag bit covers the whole binding.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending exactly while the flag is nonzero, meaning between invalidateAll and
            // executeBindings.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields, so a field change never forces a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag is the whole bind step, because no values flow into the views.
            mDirtyFlags = 0;
        }
    }

    /**
     * All bits set until the constructor's invalidateAll sets it to 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
