/*
 * Builds the task-centre binding from its inflated layout. View ids map to slots 1 to 3,
 * mapBindings fills a 4-slot array from the root, and the constructor casts those slots into the
 * nav bar, refresh layout and list fields. Every generated hook is empty or returns false, so the
 * binding never updates views on its own.
 */
package cn.obvalia.servicer.taskcenter.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import cn.obvalia.servicer.taskcenter.R;
import com.obvalia.talk.baseui.widgets.NavigationBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class TaskCenterBindingImpl extends TaskCenterBinding {

    /**
     * Slot numbers here must match the casts in the private constructor.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.navBar, 1);
        sViewsWithIds.put(R.id.refreshLayout, 2);
        sViewsWithIds.put(R.id.rvTaskCetner, 3);
    }

    public TaskCenterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private TaskCenterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (NavigationBar) bindings[1], (SmartRefreshLayout) bindings[2], (RecyclerView) bindings[3]);
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root, so it can later be found from the view.
        setRootTag(root);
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
        // No variable id is handled; only the typed setters store values.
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
