/*
 * Builds the language list fragment's binding: mapBindings finds the navigation bar and the list
 * by id and the constructor casts them into the base fields. With no variables or dirty state, the
 * hooks are empty and hasPendingBindings stays false.
 */
package com.obvalia.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import com.obvalia.settings.R;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

public class FragmentChangeLanguageBindingImpl extends FragmentChangeLanguageBinding {

    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 1 holds the navigation bar and slot 2 the list, in the base constructor's order.
        sViewsWithIds.put(R.id.language_nav_bar, 1);
        sViewsWithIds.put(R.id.language_list, 2);
    }

    public FragmentChangeLanguageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots for the root and two views; null stands for no included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private FragmentChangeLanguageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (NavigationBarNew) bindings[1], (RecyclerView) bindings[2]);
        ((View) bindings[0]).setTag(null);
        // Unlike the page bindings there is no invalidateAll here; nothing is ever dirty.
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
