/*
 * Binds the photo grid layout. Five ids map to slots 1 to 5, mapBindings fills a six-slot array,
 * and the constructor casts the slots, in the parent's order, into the bar, the two grids, the
 * delete bar and its button. The binding carries no expressions, so its only state is the dirty
 * flag.
 */
package com.rendavel.profile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.rendavel.profile.R;
import android.view.View;
import cn.cydevex.ui.widget.queryview.QueryGridView2;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

public class ActivityServicerPictureBindingImpl extends ActivityServicerPictureBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot numbers follow declaration order; moving a view means changing both its slot here and
    // the matching cast below.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.nav_bar, 1);
    sViewsWithIds.put(R.id.query_grid_view, 2);
    sViewsWithIds.put(R.id.photo_grid_view, 3);
    sViewsWithIds.put(R.id.delete_bar, 4);
    sViewsWithIds.put(R.id.delete_button, 5);
  }

  private long mDirtyFlags = -1L;

  public ActivityServicerPictureBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 6 is the root in slot 0 plus the five ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ActivityServicerPictureBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Both grids are QueryGridView2, so swapping slots 2 and 3 would still compile and bind each
    // grid to the other's field.
    super(bindingComponent, root, 0
        , (NavigationBarNew) bindings[1]
        , (QueryGridView2) bindings[2]
        , (QueryGridView2) bindings[3]
        , (View) bindings[4]
        , (View) bindings[5]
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
