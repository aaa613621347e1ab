/*
 * Abstract binding of the task-centre screen. It keeps the nav bar, the pull-to-refresh layout and
 * the task list, plus the screen's activity and an item listener as variables. Both setters only
 * store the value, and nothing in this class or its subclass reads them back.
 */
package cn.obvalia.servicer.taskcenter.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import cn.obvalia.servicer.taskcenter.main.TaskCenterActivity;
import com.obvalia.talk.baseui.databinding.ItemClickPresenter;
import com.obvalia.talk.baseui.widgets.NavigationBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Binding for the task centre: its nav bar and the pull-to-refresh list of tasks.
 */
public abstract class TaskCenterBinding extends ViewDataBinding {
    @NonNull
    public final NavigationBar navBar;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final RecyclerView rvTaskCetner;

    @Nullable
    protected TaskCenterActivity mActivity;

    @Nullable
    protected ItemClickPresenter mListener;

    /**
     * The views arrive already found by the subclass, which passes 0 for localFieldCount because
     * it watches no observable fields.
     */
    protected TaskCenterBinding(Object bindingComponent, View root, int localFieldCount, NavigationBar navBar, SmartRefreshLayout refreshLayout, RecyclerView rvTaskCetner) {
        super(bindingComponent, root, localFieldCount);
        this.navBar = navBar;
        this.refreshLayout = refreshLayout;
        this.rvTaskCetner = rvTaskCetner;
    }

    public void setActivity(@Nullable TaskCenterActivity activity) {
        mActivity = activity;
    }

    public void setListener(@Nullable ItemClickPresenter listener) {
        mListener = listener;
    }
}
