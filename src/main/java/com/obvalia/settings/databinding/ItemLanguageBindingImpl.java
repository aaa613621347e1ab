/*
 * Binds one language row: mapBindings finds the check box and the name, and a tap on the row's
 * root passes the row's item to the presenter. setVariable is the only way the item and the
 * presenter arrive. No expressions are bound, so this binding never writes to the check box or the
 * name; the code that sets them lives elsewhere.
 */
package com.obvalia.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.obvalia.settings.BR;
import com.obvalia.settings.R;
import com.obvalia.talk.baseui.databinding.ItemClickPresenter;

public class ItemLanguageBindingImpl extends ItemLanguageBinding {

    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The slot numbers match the casts in the private constructor: slot 1 becomes the CheckBox
        // b and slot 2 becomes the TextView d.
        sViewsWithIds.put(R.id.language_checked, 1);
        sViewsWithIds.put(R.id.language_name, 2);
    }

    public ItemLanguageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private ItemLanguageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (CheckBox) bindings[1], (TextView) bindings[2]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // The listener is attached once, here. It reads mItem and mPresenter only when the tap
        // happens, so variables set later still take effect.
        root.setOnClickListener(this::onRowClick);
    }

    @SuppressWarnings("unchecked")
    private void onRowClick(View v) {
        // Before a presenter is set, a tap is ignored. mItem is passed as it stands and may be
        // null.
        if (mPresenter != null) {
            mPresenter.onItemClick(v, mItem);
        }
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing is ever scheduled, so no binding is pending.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // BR.c stores the item and BR.d stores the presenter. A presenter that is not an
        // ItemClickPresenter fails the cast here. Any other id is refused with false.
        if (variableId == BR.c) {
            mItem = variable;
        } else if (variableId == BR.d) {
            mPresenter = (ItemClickPresenter) variable;
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
