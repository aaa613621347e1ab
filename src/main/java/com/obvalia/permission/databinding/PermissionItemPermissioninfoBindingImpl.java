/*
 * Builds the row binding from an inflated root. One scan puts the views with ids b, d and e into
 * slots 1 to 3, and the constructor casts them into the base fields and stores the binding on the
 * root. No bind is ever scheduled and setVariable accepts nothing, so the binding only holds view
 * references.
 */
package com.obvalia.permission.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.obvalia.permission.R;

public class PermissionItemPermissioninfoBindingImpl extends PermissionItemPermissioninfoBinding {

    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The slot numbers fix the casts below: slot 1 must hold an ImageView and slots 2 and 3
        // TextViews. The size 4 passed to mapBindings adds the root's slot 0.
        sViewsWithIds.put(R.id.b, 1);
        sViewsWithIds.put(R.id.d, 2);
        sViewsWithIds.put(R.id.e, 3);
    }

    public PermissionItemPermissioninfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private PermissionItemPermissioninfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[1], (TextView) bindings[2], (TextView) bindings[3]);
        ((View) bindings[0]).setTag(null);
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
