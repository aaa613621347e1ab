/*
 * Exposes the layout's one grid as a final field, set through the protected constructor by the
 * subclass that finds it; the observable field count goes straight to ViewDataBinding.
 */
package com.obvalia.livebroadcast.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import cn.cydevex.ui.widget.queryview.QueryGridView2;

/**
 * Binding for one category's live rooms: the room grid.
 */
public abstract class LivecastActivityRendavelDirectBroadcastingJuniorBinding extends ViewDataBinding {
    @NonNull
    public final QueryGridView2 qvLiveCast;

    protected LivecastActivityRendavelDirectBroadcastingJuniorBinding(Object bindingComponent, View root, int localFieldCount, QueryGridView2 qvLiveCast) {
        super(bindingComponent, root, localFieldCount);
        this.qvLiveCast = qvLiveCast;
    }
}
