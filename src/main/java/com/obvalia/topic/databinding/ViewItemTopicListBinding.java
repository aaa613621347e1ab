/*
 * Base binding for one topic list item. It holds the seven views of the item layout, passed in by
 * a generated subclass, plus the Topic variable in mTopic. The view fields are final and set once
 * in the constructor. This class never writes mTopic itself and leaves that to the subclass's
 * setTopic.
 */
package com.obvalia.topic.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ViewItemTopicListBinding extends ViewDataBinding {
    public final android.widget.ImageView coverImage;
    public final android.widget.LinearLayout infoLayout;
    public final android.widget.TextView titleView;
    public final android.widget.TextView subtitleView;
    public final android.widget.TextView countView;
    public final android.widget.RelativeLayout itemLayout;
    public final android.view.View divider;
    protected cn.obvalia.topic.model.Topic mTopic;

    protected ViewItemTopicListBinding(Object _bindingComponent, View _root, int _localFieldCount
            , android.widget.ImageView coverImage
            , android.widget.LinearLayout infoLayout
            , android.widget.TextView titleView
            , android.widget.TextView subtitleView
            , android.widget.TextView countView
            , android.widget.RelativeLayout itemLayout
            , android.view.View divider
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.coverImage = coverImage;
        this.infoLayout = infoLayout;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.countView = countView;
        this.itemLayout = itemLayout;
        this.divider = divider;
    }

    /**
     * Abstract: each subclass decides how the topic is stored and bound.
     */
    public abstract void setTopic(cn.obvalia.topic.model.Topic topic);

    /**
     * Returns mTopic as it stands, which is null until a subclass assigns it.
     */
    public cn.obvalia.topic.model.Topic getTopic() {
        return mTopic;
    }
}
