/*
 * Holds the refresh layout and the badge-group list of the teacher badge page, plus an activity
 * object that setActivity stores for subclasses to read.
 */
package cn.obvalia.servicer.badge.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Binding for the teacher's badge list page: the pull-to-refresh layout and the list of badge
 * groups.
 */
public abstract class TeacherBadgeActivityTeacherBadgeBinding extends ViewDataBinding {
    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final RecyclerView rvBadge;

    /**
     * Null until setActivity is called; it is typed as Object, so any value is accepted.
     */
    @Nullable
    protected Object mActivity;

    protected TeacherBadgeActivityTeacherBadgeBinding(Object bindingComponent, View root, int localFieldCount, SmartRefreshLayout refreshLayout, RecyclerView rvBadge) {
        super(bindingComponent, root, localFieldCount);
        this.refreshLayout = refreshLayout;
        this.rvBadge = rvBadge;
    }

    /**
     * Only stores the value; no rebind is requested.
     */
    public void setActivity(@Nullable Object activity) {
        mActivity = activity;
    }
}
