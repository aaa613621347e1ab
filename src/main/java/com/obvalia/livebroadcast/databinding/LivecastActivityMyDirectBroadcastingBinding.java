/*
 * Holds the layout's three views as final, typed fields that the subclass looks up and passes in
 * through the protected constructor, along with a count of observable fields that goes straight to
 * ViewDataBinding.
 */
package com.obvalia.livebroadcast.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import cn.cydevex.ui.widget.queryview.QueryGridView2;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

/**
 * Binding for a teacher's live casts: the nav bar, the empty-state text and the room list.
 */
public abstract class LivecastActivityMyDirectBroadcastingBinding extends ViewDataBinding {
    @NonNull
    public final NavigationBarNew b;

    @NonNull
    public final TextView e;

    @NonNull
    public final QueryGridView2 c;

    /**
     * Its parameter order b, e, c is the order the subclass's casts must follow.
     */
    protected LivecastActivityMyDirectBroadcastingBinding(Object bindingComponent, View root, int localFieldCount, NavigationBarNew b, TextView e, QueryGridView2 c) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.e = e;
        this.c = c;
    }
}
