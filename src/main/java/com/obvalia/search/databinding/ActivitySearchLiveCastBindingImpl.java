/*
 * Data-binding implementation for the live-cast search layout. The public constructor maps the
 * view tree into four slots by id, and the private constructor casts them into the base fields. It
 * also keeps the root RelativeLayout from slot 0 privately. The layout has no variables or
 * observed fields, so the dirty flag only marks a pending rebind, and executeBindings just clears
 * it.
 */
package com.obvalia.search.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.queryview.QueryGridView2;

import com.obvalia.search.R;
import com.obvalia.talk.baseui.widgets.SearchBar;

public class ActivitySearchLiveCastBindingImpl extends ActivitySearchLiveCastBinding {

  /**
   * Starts at -1 until invalidateAll sets it to 1. executeBindings resets it to 0.
   */
  private long mDirtyFlags = -1;
  /**
   * The root view from slot 0, held here because the base class has no field for it.
   */
  private final RelativeLayout rootLayout;
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // The root is slot 0. result_grid, text_title and search_bar fill slots 1 to 3, which matches
    // the casts in the private constructor.
    sViewsWithIds.put(R.id.result_grid, 1);
    sViewsWithIds.put(R.id.text_title, 2);
    sViewsWithIds.put(R.id.search_bar, 3);
  }

  public ActivitySearchLiveCastBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ActivitySearchLiveCastBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (SearchBar) bindings[3]
        , (QueryGridView2) bindings[1]
        , (TextView) bindings[2]
    );
    this.rootLayout = (RelativeLayout) bindings[0];
    // Clears the root's tag, then tags the root with this binding so the binding can be found from
    // the view.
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
    // Reports any variable id as set and stores nothing.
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
      // With no expressions to evaluate, executing only clears the pending flag.
      mDirtyFlags = 0;
    }
  }
}
