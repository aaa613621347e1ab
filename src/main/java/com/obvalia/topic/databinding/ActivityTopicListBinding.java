/*
 * Base binding for the topic list activity. It holds the three views found in the layout and the
 * TopicListAdapter variable. The generated implementation supplies the views through the
 * constructor and implements setTopicListAdapter, which stores the adapter in mTopicListAdapter
 * and sets it on the list.
 */
package com.obvalia.topic.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.obvalia.topic.view.topic_list.TopicListAdapter;

public abstract class ActivityTopicListBinding extends ViewDataBinding {
    public final com.obvalia.talk.baseui.widgets.NavigationBarNew navigationBar;
    public final cn.cydevex.ui.widget.queryview.QueryListView topicListView;
    public final android.widget.RelativeLayout rootLayout;
    protected com.obvalia.topic.view.topic_list.TopicListAdapter mTopicListAdapter;

    protected ActivityTopicListBinding(Object _bindingComponent, View _root, int _localFieldCount
            , com.obvalia.talk.baseui.widgets.NavigationBarNew navigationBar
            , cn.cydevex.ui.widget.queryview.QueryListView topicListView
            , android.widget.RelativeLayout rootLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.navigationBar = navigationBar;
        this.topicListView = topicListView;
        this.rootLayout = rootLayout;
    }

    /**
     * Implemented by the subclass to store the adapter and schedule a rebind.
     */
    public abstract void setTopicListAdapter(TopicListAdapter vm);

    /**
     * Returns the last adapter set, or null before any has been set.
     */
    public TopicListAdapter getTopicListAdapter() {
        return mTopicListAdapter;
    }
}
