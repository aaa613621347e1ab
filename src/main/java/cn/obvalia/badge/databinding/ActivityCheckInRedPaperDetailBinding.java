/*
 * Holds typed, non-null references to the check-in red paper detail screen's views: a header block
 * with three text lines, a list view, a text below the list, a navigation bar and the root
 * RelativeLayout. Each field is set once by the constructor from views that a subclass has already
 * found. The subclass passes the views by position, so it must follow the parameter order exactly.
 */
package cn.obvalia.badge.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.list.ListViewInScrollView;

import com.obvalia.talk.baseui.widgets.NavigationBarNew;

public abstract class ActivityCheckInRedPaperDetailBinding extends ViewDataBinding {
    @NonNull
    public final ListViewInScrollView listView;

    @NonNull
    public final NavigationBarNew navBar;

    @NonNull
    public final RelativeLayout rootLayout;

    @NonNull
    public final TextView tvBelowList;

    @NonNull
    public final TextView tvHeaderBottom;

    @NonNull
    public final TextView tvHeaderMiddle;

    @NonNull
    public final TextView tvHeaderTop;

    @NonNull
    public final RelativeLayout headerLayout;

    /**
     * localFieldCount is the number of observable fields the subclass tracks, and it is passed
     * straight to ViewDataBinding.
     */
    protected ActivityCheckInRedPaperDetailBinding(Object bindingComponent, View root, int localFieldCount, ListViewInScrollView listView, NavigationBarNew navBar, RelativeLayout rootLayout, TextView tvBelowList, TextView tvHeaderBottom, TextView tvHeaderMiddle, TextView tvHeaderTop, RelativeLayout headerLayout) {
        super(bindingComponent, root, localFieldCount);
        this.listView = listView;
        this.navBar = navBar;
        this.rootLayout = rootLayout;
        this.tvBelowList = tvBelowList;
        this.tvHeaderBottom = tvHeaderBottom;
        this.tvHeaderMiddle = tvHeaderMiddle;
        this.tvHeaderTop = tvHeaderTop;
        this.headerLayout = headerLayout;
    }
}
