/*
 * Binds the topic teacher list layout, putting the TopicTeacherAdapter variable on the grid. The
 * adapter arrives through setTopicTeacherAdapter or through setVariable with BR.teacherAdapter,
 * and each sets a dirty bit and requests a rebind. executeBindings snapshots and clears the flags,
 * then sets the adapter on topicTeacherGrid whenever a bit was set.
 */
package com.obvalia.topic.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.obvalia.topic.BR;
import com.obvalia.topic.R;

public class ActivityTopicTeacherListBindingImpl extends ActivityTopicTeacherListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // teacherListLayout fills the base rootLayout field (slot 2). The actual root (slot 0) and
        // the grid (slot 1) have no entries and are found by binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.teacherListLayout, 2);
        sViewsWithIds.put(R.id.navBar, 3);
    }

    /**
     * The layout's root view, kept here because the base rootLayout field holds the
     * teacherListLayout view instead.
     */
    private final android.widget.RelativeLayout mboundView0;

    public ActivityTopicTeacherListBindingImpl(
            androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 4 slots: the root, the grid and the two ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ActivityTopicTeacherListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.obvalia.talk.baseui.widgets.NavigationBarNew) bindings[3]
                , (cn.cydevex.ui.widget.queryview.QueryGridView) bindings[1]
                , (android.widget.RelativeLayout) bindings[2]
        );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the binding tags on the two tag-located views.
        this.mboundView0.setTag(null);
        this.topicTeacherGrid.setTag(null);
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
        // Only BR.teacherAdapter is accepted; any other id returns false.
        if (BR.teacherAdapter == variableId) {
            setTopicTeacherAdapter((cn.obvalia.topic.view.teacher_list.TopicTeacherAdapter) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTopicTeacherAdapter(cn.obvalia.topic.view.teacher_list.TopicTeacherAdapter teacherAdapter) {
        this.mTopicTeacherAdapter = teacherAdapter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.teacherAdapter);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets bit 0x2 alone, which drops any pending 0x1. Both bits lead to the same
            // setAdapter call.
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
        // Read and reset under the lock so that setter calls made meanwhile are kept for the next
        // pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        cn.obvalia.topic.view.teacher_list.TopicTeacherAdapter teacherAdapter = mTopicTeacherAdapter;
        // Example: invalidateAll gives 2, and 2 & 3 = 2, so the current adapter, even a null one,
        // goes to the grid.
        if ((dirtyFlags & 0x3L) != 0) {

            this.topicTeacherGrid.setAdapter(teacherAdapter);
        }
    }
}
