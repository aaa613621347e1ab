/*
 * Declares the layout's two views as final fields that the subclass fills through the protected
 * constructor, so the screen gets typed references fixed for the binding's life; localFieldCount
 * passes to ViewDataBinding unchanged.
 */
package com.obvalia.livebroadcast.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import cn.cydevex.ui.widget.queryview.QueryListView2;
import com.obvalia.talk.baseui.widgets.NavigationBar;

/**
 * Binding for a room's member list: the nav bar and the member list.
 */
public abstract class LivecastActivityMemberListBinding extends ViewDataBinding {
    @NonNull
    public final NavigationBar b;

    @NonNull
    public final QueryListView2 c;

    protected LivecastActivityMemberListBinding(Object bindingComponent, View root, int localFieldCount, NavigationBar b, QueryListView2 c) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.c = c;
    }
}
