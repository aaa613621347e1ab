/*
 * Binds the followed-teacher item. The ids b to e take slots 1 to 4 of a five-slot array filled by
 * mapBindings, and the constructor casts them to ImageView, View and two TextViews. The binding
 * has no variables, so its rebind cycle only sets and clears a dirty bit.
 */
package com.rendavel.profile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rendavel.profile.R;

public class FollowItemFollowedTeacherBindingImpl extends FollowItemFollowedTeacherBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 0 is the root, so the ids start at 1; for example, R.id.d goes to slot 3 and reaches
    // the superclass as its first TextView.
    sViewsWithIds.put(R.id.b, 1);
    sViewsWithIds.put(R.id.c, 2);
    sViewsWithIds.put(R.id.d, 3);
    sViewsWithIds.put(R.id.e, 4);
  }

  private long mDirtyFlags = -1L;

  public FollowItemFollowedTeacherBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Five slots: the root plus four ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private FollowItemFollowedTeacherBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (View) bindings[2]
        , (TextView) bindings[3]
        , (TextView) bindings[4]
        );
    ((View) bindings[0]).setTag(null);
    // Tags the root with this binding once the layout tag is cleared.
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
