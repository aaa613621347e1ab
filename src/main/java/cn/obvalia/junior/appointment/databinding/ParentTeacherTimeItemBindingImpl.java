/*
 * Binds one time slot of a teacher: it finds three views by id and, once bound, wires taps on
 * timeContainer to a presenter. setVariable stores either the slot object or the presenter, marks
 * the binding dirty and requests a rebind. executeBindings then reads both values and sets the
 * click listener. The two variables and mDirtyFlags are the state shared between those calls.
 */
package cn.obvalia.junior.appointment.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.BR;
import cn.obvalia.junior.appointment.R;
import com.obvalia.talk.baseui.databinding.ItemClickPresenter;

public class ParentTeacherTimeItemBindingImpl extends ParentTeacherTimeItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.occupiedMark, 1);
        sViewsWithIds.put(R.id.timeContainer, 2);
        sViewsWithIds.put(R.id.tvTime, 3);
    }

    public ParentTeacherTimeItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ParentTeacherTimeItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (View) bindings[1], (View) bindings[2], (TextView) bindings[3]);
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
    private ItemClickPresenter<Object> presenter;

    @Override
    @SuppressWarnings("unchecked")
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only BR.f and BR.e are accepted; any other id returns false and leaves the dirty flag
        // and any pending pass untouched.
        if (variableId == BR.f) {
            item = variable;
        } else if (variableId == BR.e) {
            // The cast throws ClassCastException when the value is not an ItemClickPresenter; its
            // type argument is not checked.
            presenter = (ItemClickPresenter<Object>) variable;
        } else {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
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
        // The slot's box reports taps to the presenter with this slot.
        final Object slot = item;
        // Both values are copied into locals, so the listener keeps this pass's slot and presenter
        // even if setVariable replaces them before the next pass.
        final ItemClickPresenter<Object> itemPresenter = presenter;
        // With a null presenter the listener is cleared, so taps do nothing; a null item is still
        // passed to onItemClick as it is.
        timeContainer.setOnClickListener(itemPresenter == null ? null : v -> itemPresenter.onItemClick(v, slot));
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
