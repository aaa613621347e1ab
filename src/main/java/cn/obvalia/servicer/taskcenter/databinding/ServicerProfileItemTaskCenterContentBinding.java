/*
 * Abstract binding of one task row. It holds the row's views, the task shown and the click
 * presenter. Both setters are abstract, so the subclass alone decides how a new task or presenter
 * reaches the views.
 */
package cn.obvalia.servicer.taskcenter.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import cn.obvalia.servicer.taskcenter.model.TaskItem;
import com.obvalia.talk.baseui.databinding.ItemClickPresenter;
import com.obvalia.talk.baseui.widgets.CornerImageView;

/**
 * Binding for one task row: its cover, title and record button; a tap on the row goes to the
 * presenter with the row's task.
 */
public abstract class ServicerProfileItemTaskCenterContentBinding extends ViewDataBinding {
    @NonNull
    public final CornerImageView ivCover;

    @NonNull
    public final TextView tvRecordGo;

    @NonNull
    public final TextView tvTitle;

    @Nullable
    protected TaskItem mItem;

    @Nullable
    protected ItemClickPresenter mPresenter;

    /**
     * The views come already found by the subclass; localFieldCount goes to ViewDataBinding
     * unchanged.
     */
    protected ServicerProfileItemTaskCenterContentBinding(Object bindingComponent, View root, int localFieldCount, CornerImageView ivCover, TextView tvRecordGo, TextView tvTitle) {
        super(bindingComponent, root, localFieldCount);
        this.ivCover = ivCover;
        this.tvRecordGo = tvRecordGo;
        this.tvTitle = tvTitle;
    }

    public abstract void setItem(@Nullable TaskItem item);

    public abstract void setPresenter(@Nullable ItemClickPresenter presenter);
}
