/*
 * Builds the orders screen binding, which ShortNameLayoutsBinderMapper registers under R.layout.b.
 * mapBindings walks the inflated root once, the view pager and its tab indicator come back in
 * slots 1 and 2, and the constructor hands them to ActivityOrdersBinding. The layout has no
 * variables, so setVariable returns true for any id and executeBindings only clears the dirty flag
 * that invalidateAll set.
 */
package cn.obvalia.junior.afterclass.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.viewpager.widget.ViewPager;
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.afterclass.R;

public class ActivityOrdersBindingImpl extends ActivityOrdersBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.viewPager, 1);
        sViewsWithIds.put(R.id.tabIndicator, 2);
    }

    public ActivityOrdersBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root at 0, viewPager at 1 and tabIndicator at 2, matching
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ActivityOrdersBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ViewPager) bindings[1]
            , (ViewPagerIndicator) bindings[2]
            );
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root view, so a lookup from that view finds this object.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Resets to the single flag bit and then asks for a rebind; the all-ones field default
            // is replaced here before construction finishes.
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
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
