/*
 * Data-binding implementation for the combined-search layout. The public constructor maps the
 * inflated tree into a three-slot array by view id, with the root in slot 0. The private
 * constructor then casts those slots into the base class fields. The layout declares no variables
 * and no observed fields, so the dirty flag only records whether a rebind is pending, and
 * executeBindings does nothing but clear it.
 */
package com.obvalia.search.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.search.R;
import com.obvalia.talk.baseui.widgets.SearchBar;

public class ActivityCombineSearchBindingImpl extends ActivityCombineSearchBinding {

  /**
   * Starts at -1 until the constructor calls invalidateAll. A value of 1 means a rebind is
   * pending, and 0 means the bindings are current.
   */
  private long mDirtyFlags = -1;
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Slot 0 is the root. content_layout maps to slot 1 and search_bar to slot 2, which matches
    // the casts in the private constructor.
    sViewsWithIds.put(R.id.content_layout, 1);
    sViewsWithIds.put(R.id.search_bar, 2);
  }

  public ActivityCombineSearchBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ActivityCombineSearchBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (SearchBar) bindings[2]
        , (RelativeLayout) bindings[0]
        , (RelativeLayout) bindings[1]
    );
    // Clears the tag on the root layout, then tags the root with this binding so the binding can
    // be looked up from the view.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Marks the binding dirty and schedules the first executeBindings.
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
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    // Accepts any variable id and reports it as set without storing anything.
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
      // With nothing to bind, executing only clears the pending flag.
      mDirtyFlags = 0;
    }
  }
}
