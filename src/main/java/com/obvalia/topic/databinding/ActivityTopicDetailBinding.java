/*
 * Holds the detail screen's views as public final fields so code can reach them without
 * findViewById. A subclass looks the views up and passes them to the constructor, which sets each
 * field exactly once. With no variables, the class adds only these fields to ViewDataBinding.
 */
package com.obvalia.topic.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base binding for the topic detail screen: the nav bar, the comment list, the comment input and
 * the bottom call bar with its price. The layout declares no variables.
 */
public abstract class ActivityTopicDetailBinding extends ViewDataBinding {
    public final com.obvalia.baselogic.comment.CommentView commentView;
    public final com.obvalia.talk.baseui.widgets.NavigationBarNew navBar;
    public final cn.cydevex.ui.widget.queryview.QueryListView queryListView;
    public final android.widget.RelativeLayout rootLayout;
    public final android.widget.TextView tvCall;
    public final android.widget.TextView tvPrice;
    public final android.widget.FrameLayout vgCall;

    protected ActivityTopicDetailBinding(Object _bindingComponent, View _root, int _localFieldCount
            , com.obvalia.baselogic.comment.CommentView commentView
            , com.obvalia.talk.baseui.widgets.NavigationBarNew navBar
            , cn.cydevex.ui.widget.queryview.QueryListView queryListView
            , android.widget.RelativeLayout rootLayout
            , android.widget.TextView tvCall
            , android.widget.TextView tvPrice
            , android.widget.FrameLayout vgCall
    ) {
        // The base class receives the component, the root and the local field count before any
        // field is set.
        super(_bindingComponent, _root, _localFieldCount);
        this.commentView = commentView;
        this.navBar = navBar;
        this.queryListView = queryListView;
        this.rootLayout = rootLayout;
        this.tvCall = tvCall;
        this.tvPrice = tvPrice;
        this.vgCall = vgCall;
    }
}
