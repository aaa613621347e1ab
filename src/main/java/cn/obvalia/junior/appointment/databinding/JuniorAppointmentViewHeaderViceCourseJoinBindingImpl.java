/*
 * Builds the layout V binding from four id-mapped views and wires row taps. setVariable stores an
 * item and an ItemClickPresenter and rebuilds the root's click listener from both. Taps read the
 * fields when they happen, so the newest item goes to the newest presenter. executeBindings binds
 * no text and only resets the dirty flag.
 */
package cn.obvalia.junior.appointment.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.obvalia.talk.baseui.widgets.CornerImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

public class JuniorAppointmentViewHeaderViceCourseJoinBindingImpl extends JuniorAppointmentViewHeaderViceCourseJoinBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots follow this order: c is 1, e is 2, d is 3 and b is 4. The constructor's casts must
        // line up with it.
        sViewsWithIds.put(R.id.c, 1);
        sViewsWithIds.put(R.id.e, 2);
        sViewsWithIds.put(R.id.d, 3);
        sViewsWithIds.put(R.id.b, 4);
    }

    public JuniorAppointmentViewHeaderViceCourseJoinBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root at 0 and the four ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private JuniorAppointmentViewHeaderViceCourseJoinBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 must be a CornerImageView and slot 4 an ImageView, matching the layout, or this
        // throws ClassCastException.
        super(bindingComponent, root, 0, (CornerImageView) bindings[1], (TextView) bindings[2], (TextView) bindings[3], (ImageView) bindings[4]);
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
        // Setting the item alone, with no presenter yet, leaves the listener null. A later
        // presenter call installs a listener that passes this item.
        if (variableId == cn.obvalia.junior.appointment.BR.c) {
            item = variable;
        } else if (variableId == cn.obvalia.junior.appointment.BR.e) {
            presenter = (com.obvalia.talk.baseui.databinding.ItemClickPresenter<Object>) variable;
        } else {
            // Ids this layout does not declare return false without touching the listener.
            return false;
        }
        // The lambda reads the fields rather than copied values, so reassigning item after this
        // line still changes what the next tap sends.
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
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
