/*
 * Turns a tap on the add row into a presenter call. setVariable stores the item and the presenter,
 * and the click listener set in the constructor reads both at tap time and passes the tapped view
 * and the item to onItemClick.
 */
package cn.obvalia.junior.appointment.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.BR;

import com.obvalia.talk.baseui.databinding.ItemClickPresenter;

/** Binds the add row (layout o0) of the plan-binding dialog's list. */
public class ViewItemBindStudyPlanAddBindingImpl extends ViewItemBindStudyPlanAddBinding {
    /**
     * No view inside the row has an id to map, so mapBindings fills only slot 0 with the root,
     * matching the array size of 1.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    private Object item;
    private ItemClickPresenter<Object> presenter;

    public ViewItemBindStudyPlanAddBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
    }

    private ViewItemBindStudyPlanAddBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        ((View) bindings[0]).setTag(null);
        // The listener reads the fields when tapped, so variables set after construction apply
        // without a rebind. While either field is null, a tap does nothing.
        root.setOnClickListener(v -> {
            if (presenter != null && item != null) {
                presenter.onItemClick(v, item);
            }
        });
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

    @Override
    @SuppressWarnings("unchecked")
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == BR.c) {
            item = variable;
        } else if (variableId == BR.e) {
            // Only the raw ItemClickPresenter type is checked at run time. A value of another
            // class throws ClassCastException here, and null clears the presenter.
            presenter = (ItemClickPresenter<Object>) variable;
        } else {
            return false;
        }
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
