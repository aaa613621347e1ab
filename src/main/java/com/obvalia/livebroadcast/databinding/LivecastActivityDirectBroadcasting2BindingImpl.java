/*
 * Concrete binding for the live hall layout: it finds its three views by id when built, hands them
 * to the base class fields and has no variables to bind. mDirtyFlags records whether a rebind is
 * pending; invalidateAll sets it and executeBindings clears it, each under the object's lock.
 */
package com.obvalia.livebroadcast.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.obvalia.livebroadcast.R;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

public class LivecastActivityDirectBroadcasting2BindingImpl extends LivecastActivityDirectBroadcasting2Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each view id is given its slot in the bindings array: navBar to 1, b to 2 and e to 3.
        // Slot 0 is the root, so mapBindings is asked for 4 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.navBar, 1);
        sViewsWithIds.put(R.id.b, 2);
        sViewsWithIds.put(R.id.e, 3);
    }

    public LivecastActivityDirectBroadcasting2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private LivecastActivityDirectBroadcasting2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (NavigationBarNew) bindings[1], (RecyclerView) bindings[2], (ViewPager) bindings[3]);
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

    /**
     * With no variables to bind, any id is accepted and its value ignored.
     */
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
     * Starts with all bits set. The initializer runs right after the superclass constructor
     * returns, before invalidateAll in the constructor body overwrites it with 1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
