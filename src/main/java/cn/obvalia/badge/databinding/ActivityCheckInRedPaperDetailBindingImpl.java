/*
 * Finds the detail layout's eight views in one pass and gives them to the abstract binding. The
 * layout has no variables or expressions, so a rebind only clears a dirty flag. The public
 * constructor maps the views into an eight-slot array. The private constructor casts each slot to
 * its field, clears the root tag and registers the binding on the root view. It then marks the
 * binding dirty to request the first rebind.
 */
package cn.obvalia.badge.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.list.ListViewInScrollView;
import cn.obvalia.badge.R;

import com.obvalia.talk.baseui.widgets.NavigationBarNew;

public class ActivityCheckInRedPaperDetailBindingImpl extends ActivityCheckInRedPaperDetailBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots are: root at 0, headerLayout 1, tvHeaderTop 2, tvHeaderMiddle 3, tvHeaderBottom 4,
        // listView 5, tvBelowList 6 and navBar 7. mapBindings is given 8 so that slot 7 fits.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.headerLayout, 1);
        sViewsWithIds.put(R.id.tvHeaderTop, 2);
        sViewsWithIds.put(R.id.tvHeaderMiddle, 3);
        sViewsWithIds.put(R.id.tvHeaderBottom, 4);
        sViewsWithIds.put(R.id.listView, 5);
        sViewsWithIds.put(R.id.tvBelowList, 6);
        sViewsWithIds.put(R.id.navBar, 7);
    }

    public ActivityCheckInRedPaperDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityCheckInRedPaperDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the superclass parameter order, not the slot order. For example,
        // listView comes from slot 5, and headerLayout, the last argument, comes from slot 1.
        super(bindingComponent, root, 0
            , (ListViewInScrollView) bindings[5]
            , (NavigationBarNew) bindings[7]
            , (RelativeLayout) bindings[0]
            , (TextView) bindings[6]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (RelativeLayout) bindings[1]
            );
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag is set under the same lock that hasPendingBindings and executeBindings use when
        // they read and clear it.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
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

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
