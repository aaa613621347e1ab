package com.obvalia.livebroadcast.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

/**
 * Binding for the live hall: its nav bar, the category tab strip and the pager of room lists.
 */
public abstract class LivecastActivityDirectBroadcasting2Binding extends ViewDataBinding {
    @NonNull
    public final NavigationBarNew c;

    @NonNull
    public final RecyclerView b;

    @NonNull
    public final ViewPager e;

    protected LivecastActivityDirectBroadcasting2Binding(Object bindingComponent, View root, int localFieldCount, NavigationBarNew c, RecyclerView b, ViewPager e) {
        super(bindingComponent, root, localFieldCount);
        this.c = c;
        this.b = b;
        this.e = e;
    }
}
