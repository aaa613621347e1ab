/*
 * Builds the badge-group binding from an inflated row. A static table maps each view id to a slot,
 * mapBindings fills a 4-slot array from the root, and the private constructor casts slots 1 to 3
 * into the base class's view fields. Every binding hook is empty or returns false, so setting
 * variables never refreshes a view.
 */
package cn.obvalia.servicer.badge.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import cn.obvalia.servicer.badge.R;

public class TeacherBadgeItemListBindingImpl extends TeacherBadgeItemListBinding {

    /**
     * Ids take slots 1 to 3, which is why mapBindings is asked for 4 slots; slot 0 holds the
     * tagged layout view whose tag the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.gvBadge, 1);
        sViewsWithIds.put(R.id.tvCount, 2);
        sViewsWithIds.put(R.id.tvTitle, 3);
    }

    public TeacherBadgeItemListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private TeacherBadgeItemListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (GridView) bindings[1], (TextView) bindings[2], (TextView) bindings[3]);
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root, so the binding can later be found again from the view.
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
        // No variable id is handled, so the generic variable path always reports false; only the
        // typed setters store values.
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
