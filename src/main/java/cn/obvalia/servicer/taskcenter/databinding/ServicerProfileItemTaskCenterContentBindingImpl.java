/*
 * Concrete task-row binding. It maps the layout's views into slots as the other bindings do, then
 * does all its binding work in the two setters instead of the generated hooks, which do nothing.
 * setItem writes the title at once. setPresenter puts a click listener on the whole row that reads
 * the current task and presenter at tap time, so the two setters may be called in either order.
 */
package cn.obvalia.servicer.taskcenter.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import cn.obvalia.servicer.taskcenter.R;
import cn.obvalia.servicer.taskcenter.model.TaskItem;
import com.obvalia.talk.baseui.databinding.ItemClickPresenter;
import com.obvalia.talk.baseui.widgets.CornerImageView;

public class ServicerProfileItemTaskCenterContentBindingImpl extends ServicerProfileItemTaskCenterContentBinding {

    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivCover, 1);
        sViewsWithIds.put(R.id.tvRecordGo, 2);
        sViewsWithIds.put(R.id.tvTitle, 3);
    }

    /**
     * Kept so setPresenter can attach the row's click listener to the root.
     */
    private final View root;

    public ServicerProfileItemTaskCenterContentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private ServicerProfileItemTaskCenterContentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (CornerImageView) bindings[1], (TextView) bindings[2], (TextView) bindings[3]);
        this.root = root;
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
    }

    @Override
    public void setItem(@Nullable TaskItem item) {
        mItem = item;
        // A null task sets an empty title, so a recycled row does not keep the previous task's
        // text.
        tvTitle.setText(item == null ? "" : item.getTitle());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setPresenter(@Nullable ItemClickPresenter presenter) {
        mPresenter = presenter;
        // A null presenter removes the listener. The lambda reads mItem when tapped, not when
        // installed, so a later setItem on a reused row reports the new task without setting the
        // presenter again. A tap before any task is set does nothing.
        root.setOnClickListener(presenter == null ? null : v -> {
            if (mItem != null) {
                mPresenter.onItemClick(v, mItem);
            }
        });
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
