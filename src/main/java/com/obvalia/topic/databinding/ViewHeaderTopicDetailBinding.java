/*
 * Base class that holds the topic detail header's views and its topic variable. A subclass passes
 * the looked-up views to the constructor, which stores each one in a public final field. setTopic
 * is abstract, so the subclass decides how the topic is stored and bound, while getTopic reads the
 * protected mTopic field. invalidateAll here only schedules a rebind and keeps no dirty state of
 * its own.
 */
package com.obvalia.topic.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Base binding for the topic detail header: the preface picture, the title, the introduction
 * (collapsed and expanded copies with the "more" link), the member count, the first teachers with
 * the more-teachers link, and the comment button. The topic is the only variable.
 */
public abstract class ViewHeaderTopicDetailBinding extends ViewDataBinding {
    public final android.view.View btnComment;
    public final cn.cydevex.ui.widget.list.GridViewInScrollView teacherListView;
    public final android.widget.ImageView imgPreface;
    public final android.widget.RelativeLayout layoutRoot;
    public final android.widget.TextView tvMemberCount;
    public final android.widget.TextView tvMore;
    public final android.widget.TextView tvMoreTeachers;
    public final com.obvalia.talk.baseui.widgets.CopyableTextView tvSignsCollapsed;
    public final com.obvalia.talk.baseui.widgets.CopyableTextView tvSignsExpanded;
    public final android.widget.TextView headerSubtitleText;
    public final android.widget.TextView tvTitle;
    public final android.widget.TextView headerExtraText;
    public final android.widget.RelativeLayout headerBottomLayout;
    public final android.widget.LinearLayout headerGridLayout;
    public final android.widget.LinearLayout headerLabelLayout;
    public final android.widget.FrameLayout vgSigns;
    public final android.widget.RelativeLayout headerDetailLayout;
    public final android.widget.FrameLayout headerTopFrame;
    public final android.widget.RelativeLayout headerContentLayout;
    public final android.widget.LinearLayout headerInfoLayout;
    /**
     * Nothing in this class writes it; it is filled only through a subclass, since setTopic here
     * is abstract.
     */
    protected cn.obvalia.topic.model.Topic mTopic;

    protected ViewHeaderTopicDetailBinding(Object _bindingComponent, View _root, int _localFieldCount
            , android.view.View btnComment
            , cn.cydevex.ui.widget.list.GridViewInScrollView teacherListView
            , android.widget.ImageView imgPreface
            , android.widget.RelativeLayout layoutRoot
            , android.widget.TextView tvMemberCount
            , android.widget.TextView tvMore
            , android.widget.TextView tvMoreTeachers
            , com.obvalia.talk.baseui.widgets.CopyableTextView tvSignsCollapsed
            , com.obvalia.talk.baseui.widgets.CopyableTextView tvSignsExpanded
            , android.widget.TextView headerSubtitleText
            , android.widget.TextView tvTitle
            , android.widget.TextView headerExtraText
            , android.widget.RelativeLayout headerBottomLayout
            , android.widget.LinearLayout headerGridLayout
            , android.widget.LinearLayout headerLabelLayout
            , android.widget.FrameLayout vgSigns
            , android.widget.RelativeLayout headerDetailLayout
            , android.widget.FrameLayout headerTopFrame
            , android.widget.RelativeLayout headerContentLayout
            , android.widget.LinearLayout headerInfoLayout
    ) {
        // The base class is built first. Then each view is stored in its field in parameter order,
        // and because the fields are final these are their only values.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnComment = btnComment;
        this.teacherListView = teacherListView;
        this.imgPreface = imgPreface;
        this.layoutRoot = layoutRoot;
        this.tvMemberCount = tvMemberCount;
        this.tvMore = tvMore;
        this.tvMoreTeachers = tvMoreTeachers;
        this.tvSignsCollapsed = tvSignsCollapsed;
        this.tvSignsExpanded = tvSignsExpanded;
        this.headerSubtitleText = headerSubtitleText;
        this.tvTitle = tvTitle;
        this.headerExtraText = headerExtraText;
        this.headerBottomLayout = headerBottomLayout;
        this.headerGridLayout = headerGridLayout;
        this.headerLabelLayout = headerLabelLayout;
        this.vgSigns = vgSigns;
        this.headerDetailLayout = headerDetailLayout;
        this.headerTopFrame = headerTopFrame;
        this.headerContentLayout = headerContentLayout;
        this.headerInfoLayout = headerInfoLayout;
    }

    /**
     * A subclass supplies this. This class has no other way to change the topic.
     */
    public abstract void setTopic(cn.obvalia.topic.model.Topic topic);

    @Override
    public void invalidateAll() {
        // Only schedules a rebind; there are no flags here to reset.
        requestRebind();
    }

    /**
     * Returns null until setTopic has been called.
     */
    public cn.obvalia.topic.model.Topic getTopic() {
        return mTopic;
    }
}
