/*
 * Binds the teacher badge page by finding its two views by id. It keeps no dirty state, so each
 * binding lifecycle method is empty or returns a constant.
 */
package cn.obvalia.servicer.badge.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import cn.obvalia.servicer.badge.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class TeacherBadgeActivityTeacherBadgeBindingImpl extends TeacherBadgeActivityTeacherBadgeBinding {

    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // These are slots 1 and 2 of the three-entry array that mapBindings fills, with the root
        // at slot 0; the constructor casts them in this order.
        sViewsWithIds.put(R.id.refreshLayout, 1);
        sViewsWithIds.put(R.id.rvBadge, 2);
    }

    public TeacherBadgeActivityTeacherBadgeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private TeacherBadgeActivityTeacherBadgeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (SmartRefreshLayout) bindings[1], (RecyclerView) bindings[2]);
        ((View) bindings[0]).setTag(null);
        // Unlike the picture bindings, this constructor stops here without calling invalidateAll,
        // so construction schedules no rebind.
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
        // Returns false for every id, so each variable is reported as not handled.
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
