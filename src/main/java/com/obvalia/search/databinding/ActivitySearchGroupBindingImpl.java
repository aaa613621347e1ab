/*
 * Data-binding implementation for the group-search layout. The public constructor maps the view
 * tree into five slots by id, with the root in slot 0. The private constructor casts each slot
 * into the matching base field. The layout declares no variables or observed fields, so the dirty
 * flag only signals a pending rebind, and executeBindings clears it without updating any view.
 */
package com.obvalia.search.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.queryview.QueryListView;

import com.obvalia.search.R;
import com.obvalia.talk.baseui.widgets.SearchBar;

public class ActivitySearchGroupBindingImpl extends ActivitySearchGroupBinding {

  /**
   * Starts at -1 until the constructor calls invalidateAll. It is 1 while a rebind is pending and
   * 0 afterwards.
   */
  private long mDirtyFlags = -1;
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Slot 0 holds the root layout. search_bar, content_frame, group_list and text_title take
    // slots 1 to 4, which matches the casts below.
    sViewsWithIds.put(R.id.search_bar, 1);
    sViewsWithIds.put(R.id.content_frame, 2);
    sViewsWithIds.put(R.id.group_list, 3);
    sViewsWithIds.put(R.id.text_title, 4);
  }

  public ActivitySearchGroupBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private ActivitySearchGroupBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (SearchBar) bindings[1]
        , (QueryListView) bindings[3]
        , (RelativeLayout) bindings[0]
        , (TextView) bindings[4]
        , (FrameLayout) bindings[2]
    );
    // Clears the root layout's tag, then tags the root with this binding so the binding can be
    // looked up from the view.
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
    // Accepts any variable id as set without storing it, since the layout has no variables.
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
      // Nothing to bind, so this only resets the pending flag to 0.
      mDirtyFlags = 0;
    }
  }
}
