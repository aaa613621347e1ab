/*
 * Collects eight id'd views from an inflated layout into a nine-slot array and passes them, cast
 * to View, TextView, ViewFlipper, QueryListView2, PopUpActionSheet and SmartImageView, to the
 * abstract binding. The static table fixes which slot each id fills. After construction the root
 * carries this binding as its tag and a rebind is queued. With no variables or observed fields,
 * rebinding only clears the dirty flag.
 */
package cn.obvalia.junior.afterclass.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;
import cn.cydevex.ui.widget.queryview.QueryListView2;
import com.obvalia.baselogic.popup.dialog.PopUpActionSheet;
import com.obvalia.talk.baseui.widgets.SmartImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.afterclass.R;

public class ViewJuniorOrderFragmentBindingImpl extends ViewJuniorOrderFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot numbers follow the constructor's parameter order; e.g. orderListView is slot 6 and
        // becomes the sixth view argument.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titleBarContainer, 1);
        sViewsWithIds.put(R.id.titleText, 2);
        sViewsWithIds.put(R.id.courseFilterText, 3);
        sViewsWithIds.put(R.id.playbackRemindContainer, 4);
        sViewsWithIds.put(R.id.playbackRemindFlipper, 5);
        sViewsWithIds.put(R.id.orderListView, 6);
        sViewsWithIds.put(R.id.courseFilterSheet, 7);
        sViewsWithIds.put(R.id.adFloatingButton, 8);
    }

    public ViewJuniorOrderFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 = eight ids plus the root in slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private ViewJuniorOrderFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A slot whose view is of another class throws ClassCastException here; a missing id
        // passes null.
        super(bindingComponent, root, 0
            , (View) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (View) bindings[4]
            , (ViewFlipper) bindings[5]
            , (QueryListView2) bindings[6]
            , (PopUpActionSheet) bindings[7]
            , (SmartImageView) bindings[8]
            );
        ((View) bindings[0]).setTag(null);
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
        // No observable fields, so changes never mark this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears the flag; no view is updated since nothing is bound.
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
