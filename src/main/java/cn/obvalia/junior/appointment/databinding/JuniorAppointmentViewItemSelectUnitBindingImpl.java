/*
 * Builds the layout Y binding and shows an item's title. setVariable stores the item and an
 * ItemClickPresenter, marks a pending binding when the item changes, and rebuilds the root's click
 * listener. When bindings execute, b shows the title if the item is a ViceCourseUnit and no text
 * otherwise. The listener reads both fields on each tap, so the presenter gets the latest item.
 */
package cn.obvalia.junior.appointment.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

public class JuniorAppointmentViewItemSelectUnitBindingImpl extends JuniorAppointmentViewItemSelectUnitBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.b, 1);
        sViewsWithIds.put(R.id.c, 2);
    }

    public JuniorAppointmentViewItemSelectUnitBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root, then b and c.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private JuniorAppointmentViewItemSelectUnitBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[1], (View) bindings[2]);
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

    private Object item;
    private com.obvalia.talk.baseui.databinding.ItemClickPresenter<Object> presenter;

    /** The row's item and its click presenter; a tap on the row hands the item to the presenter. */
    @Override
    @SuppressWarnings("unchecked")
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == cn.obvalia.junior.appointment.BR.c) {
            // The text is not set here; it waits for executeBindings.
            item = variable;
            synchronized (this) {
                // Setting bit 0 makes hasPendingBindings true, so executePendingBindings does not
                // skip executeBindings.
                mDirtyFlags |= 0x1L;
            }
        } else if (variableId == cn.obvalia.junior.appointment.BR.e) {
            // Setting the presenter leaves the flag alone, since executeBindings never reads it.
            presenter = (com.obvalia.talk.baseui.databinding.ItemClickPresenter<Object>) variable;
        } else {
            return false;
        }
        getRoot().setOnClickListener(presenter == null ? null : v -> presenter.onItemClick(v, item));
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is cleared before item is read, so a setVariable that lands after this
            // point marks it again for another pass. Example: an item that is a ViceCourseUnit
            // whose getTitle returns "Unit 3" shows that text. A String item or null sets null,
            // which leaves b empty.
            mDirtyFlags = 0;
        }
        // the row's word is its unit's title
        b.setText(item instanceof cn.obvalia.junior.appointment.model.ViceCourseUnit
                ? ((cn.obvalia.junior.appointment.model.ViceCourseUnit) item).getTitle() : null);
    }

    /**
     * Starts all ones; the constructor's invalidateAll narrows it to bit 0. The first pass then
     * sets b's text from whatever item is set by then, and a null item gives empty text.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
