/*
 * Binds the layout that holds view c and the nav bar. There are no variables, so binding only
 * finds these two views by id and keeps the dirty flag the runtime polls.
 */
package cn.obvalia.picture.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.picture.R;

public class ActivitySelectPicturesBindingImpl extends ActivitySelectPicturesBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // These are slots 1 and 2 of the three-entry bindings array; slot 0 is the root, and the
    // constructor casts slot 2 to NavigationBar.
    sViewsWithIds.put(R.id.c, 1);
    sViewsWithIds.put(R.id.navBar, 2);
  }

  private long mDirtyFlags = -1L;

  public ActivitySelectPicturesBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private ActivitySelectPicturesBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (View) bindings[1],
        (com.obvalia.talk.baseui.widgets.NavigationBar) bindings[2]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Sets the flag and schedules a rebind; executeBindings then only clears the flag, as nothing
    // is bound from data.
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
    // Any variable id is accepted and its value ignored.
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
