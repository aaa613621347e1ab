/*
 * Builds the note editor's binding from an inflated root. The views are found once by id, cast
 * into the fields of NoteActivityEditBinding, and the binding is tied to the root. No variables or
 * observable fields are bound, so the dirty-flag cycle only sets and clears a single bit and never
 * touches a view.
 */
package com.obvalia.note.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.obvalia.note.R;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

public class NoteActivityEditBindingImpl extends NoteActivityEditBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Each view id maps to its slot in the array that mapBindings returns; slot 0 is the root, so
    // these slots run from 1 to 6.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.navBar, 1);
    sViewsWithIds.put(R.id.contentLayout, 2);
    sViewsWithIds.put(R.id.etTitle, 3);
    sViewsWithIds.put(R.id.etContent, 4);
    sViewsWithIds.put(R.id.gridPhotos, 5);
    sViewsWithIds.put(R.id.bottomBar, 6);
  }

  /**
   * Starts with all bits set, so the binding counts as pending until the constructor's
   * invalidateAll narrows the flags to one bit.
   */
  private long mDirtyFlags = -1L;

  public NoteActivityEditBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private NoteActivityEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (NavigationBarNew) bindings[1]
        , (LinearLayout) bindings[2]
        , (TextView) bindings[3]
        , (TextView) bindings[4]
        , (GridView) bindings[5]
        , (View) bindings[6]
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
    // Accepts every variable id and stores nothing.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Only clears the flag; with nothing bound, a rebind sets no view.
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
