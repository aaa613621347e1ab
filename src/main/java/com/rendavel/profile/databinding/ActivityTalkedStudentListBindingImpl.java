/*
 * Binds the talked-students list layout. The ids navBar and f take slots 1 and 2 of a three-slot
 * array filled by mapBindings, and the constructor casts them to NavigationBarNew and
 * QueryListView2. With no variables, the rebind cycle only sets and clears one dirty bit.
 */
package com.rendavel.profile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.rendavel.profile.R;
import cn.cydevex.ui.widget.queryview.QueryListView2;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

public class ActivityTalkedStudentListBindingImpl extends ActivityTalkedStudentListBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // The navBar id fills slot 1, which reaches the superclass as its first view parameter.
    sViewsWithIds.put(R.id.navBar, 1);
    sViewsWithIds.put(R.id.f, 2);
  }

  private long mDirtyFlags = -1L;

  public ActivityTalkedStudentListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ActivityTalkedStudentListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (NavigationBarNew) bindings[1]
        , (QueryListView2) bindings[2]
        );
    ((View) bindings[0]).setTag(null);
    // Tags the root with this binding after its layout tag was cleared.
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
    // Accepts any id and stores nothing.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // There is nothing to evaluate, so the rebind only clears the flags, and hasPendingBindings
    // turns false.
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
