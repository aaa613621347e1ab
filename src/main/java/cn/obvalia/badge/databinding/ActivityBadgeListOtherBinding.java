/*
 * Holds typed, non-null references to the badge list screen's views (a grid with header and footer
 * support, a navigation bar and the root RelativeLayout) so screen code can reach them without
 * lookups. A subclass supplies the views it has already found.
 */
package cn.obvalia.badge.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public abstract class ActivityBadgeListOtherBinding extends ViewDataBinding {
    @NonNull
    public final GridViewWithHeaderAndFooter gridView;

    @NonNull
    public final NavigationBarNew navBar;

    @NonNull
    public final RelativeLayout rootLayout;

    protected ActivityBadgeListOtherBinding(Object bindingComponent, View root, int localFieldCount, GridViewWithHeaderAndFooter gridView, NavigationBarNew navBar, RelativeLayout rootLayout) {
        super(bindingComponent, root, localFieldCount);
        this.gridView = gridView;
        this.navBar = navBar;
        this.rootLayout = rootLayout;
    }
}
