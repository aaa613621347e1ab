/*
 * Builds the layout Q binding by giving numbered slots to nine view ids, letting mapBindings walk
 * the tree into an array, and casting each slot into its field. Nothing is bound from variables or
 * observed fields. The dirty flag is the only state, and executeBindings just clears it.
 */
package cn.obvalia.junior.appointment.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.jalnerix.calendar.view.SingleCalendarView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import cn.obvalia.junior.appointment.R;

public class JuniorAppointmentTimePickerFragmentBindingImpl extends JuniorAppointmentTimePickerFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The slot number fixes the field. calendarView at 1 becomes b, clNavBar at 2 becomes c,
        // and so on up to textSingleAppointment at 9, which becomes j. Changing a number here
        // means changing the matching cast in the constructor.
        sViewsWithIds.put(R.id.calendarView, 1);
        sViewsWithIds.put(R.id.clNavBar, 2);
        sViewsWithIds.put(R.id.typeSelectLayout, 3);
        sViewsWithIds.put(R.id.viewIndicator, 4);
        sViewsWithIds.put(R.id.recyclerView, 5);
        sViewsWithIds.put(R.id.textFixAppointment, 6);
        sViewsWithIds.put(R.id.textAppointmentTip, 7);
        sViewsWithIds.put(R.id.textNext, 8);
        sViewsWithIds.put(R.id.textSingleAppointment, 9);
    }

    public JuniorAppointmentTimePickerFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: index 0 for the root and 1 to 9 for the ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private JuniorAppointmentTimePickerFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the widget declared at that id in the layout; otherwise building
        // the binding throws ClassCastException.
        super(bindingComponent, root, 0, (SingleCalendarView) bindings[1], (NavigationBarNew) bindings[2], (View) bindings[3], (View) bindings[4], (RecyclerView) bindings[5], (TextView) bindings[6], (TextView) bindings[7], (TextView) bindings[8], (TextView) bindings[9]);
        ((View) bindings[0]).setTag(null);
        root.setTag(null);
        setRootTag(root);
        // Sets bit 0 and schedules a rebind, so executeBindings runs once after construction.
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
