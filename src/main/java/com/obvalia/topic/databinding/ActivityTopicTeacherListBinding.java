/*
 * Base binding for the topic teacher list activity. It holds the navigation bar, the QueryGridView
 * and a RelativeLayout field, plus the TopicTeacherAdapter variable. The generated subclass passes
 * the views in and implements setTopicTeacherAdapter, which stores the adapter in
 * mTopicTeacherAdapter and sets it on the grid.
 */
package com.obvalia.topic.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import cn.obvalia.topic.view.teacher_list.TopicTeacherAdapter;

public abstract class ActivityTopicTeacherListBinding extends ViewDataBinding {
    public final com.obvalia.talk.baseui.widgets.NavigationBarNew navigationBar;
    public final cn.cydevex.ui.widget.queryview.QueryGridView topicTeacherGrid;
    public final android.widget.RelativeLayout rootLayout;
    protected cn.obvalia.topic.view.teacher_list.TopicTeacherAdapter mTopicTeacherAdapter;

    protected ActivityTopicTeacherListBinding(Object _bindingComponent, View _root, int _localFieldCount
            , com.obvalia.talk.baseui.widgets.NavigationBarNew navigationBar
            , cn.cydevex.ui.widget.queryview.QueryGridView topicTeacherGrid
            , android.widget.RelativeLayout rootLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.navigationBar = navigationBar;
        this.topicTeacherGrid = topicTeacherGrid;
        this.rootLayout = rootLayout;
    }

    /**
     * Implemented by the subclass to store the adapter and request a rebind.
     */
    public abstract void setTopicTeacherAdapter(TopicTeacherAdapter vm);

    /**
     * Null until an adapter is set.
     */
    public TopicTeacherAdapter getTopicTeacherAdapter() {
        return mTopicTeacherAdapter;
    }
}
