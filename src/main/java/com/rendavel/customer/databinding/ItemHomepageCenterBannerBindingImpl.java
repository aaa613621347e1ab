/*
 * Finds the banner item's image view and takes two variables, the HomeCenterBanner and the
 * ItemClickPresenter. setVariable stores each one, marks the binding dirty and requests a rebind.
 * executeBindings clears the marks and attaches a click listener to the root. The pass sets no
 * view content; it only sets up the tap handling, which reads both fields when the tap happens.
 */
package com.rendavel.customer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.rendavel.customer.R;

public class ItemHomepageCenterBannerBindingImpl extends ItemHomepageCenterBannerBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The image view goes to slot 1, the one the private constructor casts to ImageView.
    sViewsWithIds.put(R.id.image_view, 1);
  }

  private long mDirtyFlags = -1L;

  public ItemHomepageCenterBannerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 2 slots: the root and the image view.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private ItemHomepageCenterBannerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        );
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Marks the binding dirty and schedules the first pass.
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // A matching id stores the banner; a value of another type makes the cast throw
    // ClassCastException.
    if (com.rendavel.customer.BR.presenter == variableId) {
      mPresenter = (com.rendavel.customer.model.HomeCenterBanner) variable;
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      requestRebind();
      return true;
    }
    if (com.rendavel.customer.BR.itemPresenter == variableId) {
      mItemPresenter = (com.obvalia.talk.baseui.databinding.ItemClickPresenter) variable;
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      requestRebind();
      return true;
    }
    // Any other variable id is refused, and the binding keeps its current values.
    return false;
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
    // Reinstalled on each pass, replacing the listener from the previous pass.
    bindClick(getRoot());
  }

  /** A tap on the item hands it to the presenter. */
  private void bindClick(View root) {
    root.setOnClickListener(v -> {
      // A tap calls onItemClick with the tapped view and the banner only when both variables are
      // set.
      if (mItemPresenter != null && mPresenter != null) {
        mItemPresenter.onItemClick(v, mPresenter);
      }
    });
  }
}
