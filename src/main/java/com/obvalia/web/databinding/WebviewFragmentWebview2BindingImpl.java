/*
 * Fills the web page fragment's binding from its inflated layout. The public constructor collects
 * the root and four id'd views into five slots. The private constructor casts the slots into the
 * fields, clears the root's binding tag, stores itself on the root and schedules a pass. The
 * layout has no variables or expressions, so each pass only clears the dirty flag.
 */
package com.obvalia.web.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.talk.baseui.widgets.NavigationBarNew;
import com.obvalia.web.R;

public class WebviewFragmentWebview2BindingImpl extends WebviewFragmentWebview2Binding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot numbers pair with the casts in the private constructor: 1 is navBar, 2
        // flWebContainer, 3 pBar and 4 imvClose. Changing one side without the other casts the
        // wrong view.
        sViewsWithIds.put(R.id.navBar, 1);
        sViewsWithIds.put(R.id.flWebContainer, 2);
        sViewsWithIds.put(R.id.pBar, 3);
        sViewsWithIds.put(R.id.imvClose, 4);
    }

    /**
     * Starts with every bit set, so the binding counts as pending even before invalidateAll
     * narrows the flags to 1.
     */
    private long mDirtyFlags = -1L;

    public WebviewFragmentWebview2BindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private WebviewFragmentWebview2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root, which becomes rootView.
        super(bindingComponent, root, 0, (FrameLayout) bindings[2], (ImageView) bindings[4],
                (NavigationBarNew) bindings[1], (ProgressBar) bindings[3], (RelativeLayout) bindings[0]);
        this.rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
