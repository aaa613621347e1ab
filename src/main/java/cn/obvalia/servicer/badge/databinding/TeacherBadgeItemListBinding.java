/*
 * Keeps the three views of a badge-group row and two variables, a BadgeTypeInfos item and a click
 * presenter, for the generated subclass. Both setters only store the value and touch no view.
 * Nothing in this class or its subclass reads mItem or mPresenter back.
 */
package cn.obvalia.servicer.badge.databinding;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import cn.obvalia.servicer.badge.model.BadgeTypeInfos;
import com.obvalia.talk.baseui.databinding.ItemClickPresenter;

/**
 * Binding for one badge group of the badge list: its title, its "(obtained/total)" count and the
 * grid of its badges.
 */
public abstract class TeacherBadgeItemListBinding extends ViewDataBinding {
    @NonNull
    public final GridView gvBadge;

    @NonNull
    public final TextView tvCount;

    @NonNull
    public final TextView tvTitle;

    @Nullable
    protected BadgeTypeInfos mItem;

    @Nullable
    protected ItemClickPresenter mPresenter;

    /**
     * The views arrive already looked up by the subclass, and localFieldCount goes to
     * ViewDataBinding unchanged.
     */
    protected TeacherBadgeItemListBinding(Object bindingComponent, View root, int localFieldCount, GridView gvBadge, TextView tvCount, TextView tvTitle) {
        super(bindingComponent, root, localFieldCount);
        this.gvBadge = gvBadge;
        this.tvCount = tvCount;
        this.tvTitle = tvTitle;
    }

    public void setItem(@Nullable BadgeTypeInfos item) {
        mItem = item;
    }

    public void setPresenter(@Nullable ItemClickPresenter presenter) {
        mPresenter = presenter;
    }
}
