/*
 * Keeps a typed, final reference to the layout's only grid; the subclass locates it and hands it
 * in through the protected constructor, which forwards localFieldCount to the base.
 */
package com.obvalia.livebroadcast.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import cn.cydevex.ui.widget.queryview.QueryGridView2;

/**
 * Binding for the rooms still to come: the room grid.
 */
public abstract class LivecastActivityUnFinishedLiveCastBinding extends ViewDataBinding {
    @NonNull
    public final QueryGridView2 qvLiveCast;

    protected LivecastActivityUnFinishedLiveCastBinding(Object bindingComponent, View root, int localFieldCount, QueryGridView2 qvLiveCast) {
        super(bindingComponent, root, localFieldCount);
        this.qvLiveCast = qvLiveCast;
    }
}
