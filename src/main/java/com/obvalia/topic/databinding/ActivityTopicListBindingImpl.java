/*
 * Binds the topic list activity layout, feeding the TopicListAdapter variable into the
 * QueryListView. Setting the adapter, either through the setter or through setVariable with
 * BR.listAdapter, sets a dirty bit and requests a rebind. executeBindings then takes and clears
 * the flags under the lock and, if either bit was set, hands the adapter to the list's refreshable
 * view.
 */
package com.obvalia.topic.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.obvalia.topic.BR;
import com.obvalia.topic.R;

public class ActivityTopicListBindingImpl extends ActivityTopicListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only navBar has an id entry; the root (slot 0) and topicListView (slot 1) are found by
        // binding tags.
        sViewsWithIds.put(R.id.navBar, 2);
    }

    public ActivityTopicListBindingImpl(
            androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ActivityTopicListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.obvalia.talk.baseui.widgets.NavigationBarNew) bindings[2]
                , (cn.cydevex.ui.widget.queryview.QueryListView) bindings[1]
                , (android.widget.RelativeLayout) bindings[0]
        );
        // Removes the binding tags from the two tag-located views.
        this.topicListView.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    // bit 0x1: adapter changed, bit 0x2: invalidate all
    private long mDirtyFlags = -1L;
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Any other id returns false and leaves the state unchanged.
        if (BR.listAdapter == variableId) {
            setTopicListAdapter((com.obvalia.topic.view.topic_list.TopicListAdapter) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTopicListAdapter(com.obvalia.topic.view.topic_list.TopicListAdapter listAdapter) {
        this.mTopicListAdapter = listAdapter;
        synchronized(this) {
            // The flag is set before the rebind request so that executeBindings sees the change.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.listAdapter);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces the flags rather than ORing them; 2 alone still passes the 0x3 mask.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a change made during binding sets fresh bits for
        // the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.obvalia.topic.view.topic_list.TopicListAdapter listAdapter = mTopicListAdapter;
        // Example: a fresh binding given an adapter has flags 2|1 = 3, so the adapter is set. A
        // null adapter is passed on as is.
        if ((dirtyFlags & 0x3L) != 0) {

            this.topicListView.getRefreshableView().setAdapter(listAdapter);
        }
    }
}
