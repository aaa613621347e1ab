/*
 * Finds a SearchBar and a ListView by id, maps them into a three-slot array and passes them to the
 * abstract binding as navBar and listView. No data is bound, so the dirty flag is the only state,
 * and executeBindings only clears it.
 */
package com.rendavel.chat.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.talk.baseui.widgets.SearchBar;
import com.rendavel.chat.R;

public class ActivityRendaVelShareBindingImpl extends ActivityRendaVelShareBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // The search bar is found under the navBar id and the list under O0; the slot numbers decide
    // which cast each view receives.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.navBar, 1);
    sViewsWithIds.put(R.id.O0, 2);
  }

  private long mDirtyFlags = -1L;

  public ActivityRendaVelShareBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // An array of 3 holds the root plus the two id slots.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ActivityRendaVelShareBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (SearchBar) bindings[1]
        , (ListView) bindings[2]
        );
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Runs last, so the first pass sees both view fields already set.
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

  /**
   * Returns true for any id and keeps nothing.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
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
}
