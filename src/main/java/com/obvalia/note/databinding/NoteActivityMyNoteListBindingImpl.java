/*
 * Builds the member's note-list binding from an inflated root. mapBindings fills a four-slot array
 * with the root and three views found by id, and the private constructor casts them into the
 * parent's fields. The root is then tagged with this binding. Nothing is bound, so a rebind only
 * clears the dirty flag.
 */
package com.obvalia.note.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.obvalia.note.R;
import cn.cydevex.ui.widget.queryview.QueryListView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

public class NoteActivityMyNoteListBindingImpl extends NoteActivityMyNoteListBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // The nav bar keeps the id navBar while the field it fills is named navigationbar; slot
    // numbers, not names, decide which field a view reaches.
    sViewsWithIds.put(R.id.navBar, 1);
    sViewsWithIds.put(R.id.listview, 2);
    sViewsWithIds.put(R.id.emptyView, 3);
  }

  private long mDirtyFlags = -1L;

  public NoteActivityMyNoteListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private NoteActivityMyNoteListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (NavigationBarNew) bindings[1]
        , (QueryListView) bindings[2]
        , (View) bindings[3]
        );
    ((View) bindings[0]).setTag(null);
    // Links the root to this binding, so the binding can be found again from the root view.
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
