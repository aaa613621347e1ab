/*
 * Maps seven layout ids to slots 1 to 7 with mapBindings and passes the views to the parent's
 * fields in that order; with no variables or observed fields, its rebind cycle only sets and
 * clears one dirty bit.
 */
package com.obvalia.teacher.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.obvalia.talk.baseui.widgets.NavigationBar;
import com.obvalia.teacher.settings.R;

public class ActivtiyModifyPasswordBindingImpl extends ActivtiyModifyPasswordBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btnConfirm, 1);
        sViewsWithIds.put(R.id.etPassword, 2);
        sViewsWithIds.put(R.id.etPictureCode, 3);
        sViewsWithIds.put(R.id.etVerifyCode, 4);
        sViewsWithIds.put(R.id.imgPictureCode, 5);
        sViewsWithIds.put(R.id.navBar, 6);
        sViewsWithIds.put(R.id.tvGetCode, 7);
    }

    public ActivtiyModifyPasswordBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the seven ids above plus slot 0 for the root view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private ActivtiyModifyPasswordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must agree with the view classes in the layout, for example slot 6 (navBar) as
        // NavigationBar, or construction throws ClassCastException.
        super(bindingComponent, root, 0, (TextView) bindings[1], (EditText) bindings[2], (EditText) bindings[3], (EditText) bindings[4], (ImageView) bindings[5], (NavigationBar) bindings[6], (TextView) bindings[7]);
        ((View) bindings[0]).setTag(null);
        // Lets the library find this binding from root again; the slot-0 tag cleared just above is
        // no longer needed once mapping is done.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id yet keeps nothing, because executeBindings reads no variable.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
