/*
 * Wires the nine header views into AfterClassHeaderBinding from one pass of mapBindings over the
 * inflated root. It then attaches itself to the root and marks itself dirty. The layout has no
 * variables or observed fields, so the only state is one dirty flag that invalidateAll sets and
 * executeBindings clears. AfterClassHeaderGlobalBindingImpl repeats the same id-to-slot table for
 * its own layout.
 */
package cn.obvalia.junior.afterclass.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.afterclass.R;

public class AfterClassHeaderBindingImpl extends AfterClassHeaderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 9 follow the order of the parent constructor's parameters, from
        // constrainRenew to tvShareContent. Changing one side without the other would cast the
        // wrong view, for example a TextView in the ProgressBar slot, and the cast would throw.
        sViewsWithIds.put(R.id.constrainRenew, 1);
        sViewsWithIds.put(R.id.tvTitle, 2);
        sViewsWithIds.put(R.id.ivBtn, 3);
        sViewsWithIds.put(R.id.lessonProgress, 4);
        sViewsWithIds.put(R.id.constrainShareCoin, 5);
        sViewsWithIds.put(R.id.ivBoy, 6);
        sViewsWithIds.put(R.id.ivSun, 7);
        sViewsWithIds.put(R.id.tvCoinCount, 8);
        sViewsWithIds.put(R.id.tvShareContent, 9);
    }

    public AfterClassHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: the root at 0 plus nine views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private AfterClassHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[1]
            , (TextView) bindings[2]
            , (ImageView) bindings[3]
            , (ProgressBar) bindings[4]
            , (View) bindings[5]
            , (ImageView) bindings[6]
            , (ImageView) bindings[7]
            , (TextView) bindings[8]
            , (TextView) bindings[9]
            );
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root view before the first rebind request.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No view is written here; clearing the flag is all a rebind does.
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
