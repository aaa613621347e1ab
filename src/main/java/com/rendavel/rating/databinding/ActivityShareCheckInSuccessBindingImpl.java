/*
 * Looks up the NavigationBar with id navBar and hands it to ActivityShareCheckInSuccessBinding as
 * field c. mapBindings returns the root and navBar in a two-slot array, and the private
 * constructor casts and stores them. invalidateAll then requests the first rebind. There are no
 * variables or observed fields, so executing bindings only resets mDirtyFlags.
 */
package com.rendavel.rating.databinding;

import android.util.SparseIntArray;
import android.view.View;
import com.obvalia.talk.baseui.widgets.NavigationBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rendavel.rating.R;

public class ActivityShareCheckInSuccessBindingImpl extends ActivityShareCheckInSuccessBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.navBar, 1);
  }

  /**
   * Starts with all bits set and becomes 1 after invalidateAll. hasPendingBindings reports true
   * for any nonzero value until executeBindings stores 0.
   */
  private long mDirtyFlags = -1L;

  public ActivityShareCheckInSuccessBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private ActivityShareCheckInSuccessBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (NavigationBar) bindings[1]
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns true for any id and stores nothing.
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
