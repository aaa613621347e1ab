/*
 * Connects the views of an inflated list header to the fields of its abstract binding; no data is
 * bound. The public constructor collects the views into an eight-slot array, and the private one
 * casts each slot to its field and wraps slot 6 in a course-plan binding of its own. invalidateAll
 * sets mDirtyFlags and executeBindings clears it, both under this object's lock, and
 * hasPendingBindings reads it.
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

public class AppointmentAppointmentListHeaderJuniorBindingImpl extends AppointmentAppointmentListHeaderJuniorBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the array that mapBindings returns. Slot 0 is the root,
        // and each slot number must match the argument position in the super call.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvHeaderText, 1);
        sViewsWithIds.put(R.id.llEmptyAppointment, 2);
        sViewsWithIds.put(R.id.tvEmptyPrompt, 3);
        sViewsWithIds.put(R.id.ivEmptyPhoto, 4);
        sViewsWithIds.put(R.id.tvStartFreeTrial, 5);
        sViewsWithIds.put(R.id.includeCoursePlan, 6);
        sViewsWithIds.put(R.id.layoutHeaderText, 7);
    }

    public AppointmentAppointmentListHeaderJuniorBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 8 is the highest slot, 7, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private AppointmentAppointmentListHeaderJuniorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[1], (LinearLayout) bindings[2], (TextView) bindings[3], (ImageView) bindings[4], (TextView) bindings[5], coursePlan(bindingComponent, (View) bindings[6]), (LinearLayout) bindings[7]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Builds a separate binding on the card view found at slot 6, because sIncludes is null and
     * the card is reached only by its id.
     */
    private static AppointmentListHeaderJuniorCoursePlanBinding coursePlan(DataBindingComponent component, View card) {
        return new AppointmentListHeaderJuniorCoursePlanBindingImpl(component, card);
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

    /**
     * The initializer runs after the super constructor and before the private constructor's body,
     * whose invalidateAll then replaces this value with 1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
