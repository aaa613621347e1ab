/*
 * Finds a jingang item's views, takes the presenter and item-presenter variables, and writes the
 * presenter's title and image into the views. Each setVariable call stores its value, marks the
 * binding dirty and asks for a rebind. executeBindings later clears the flags, fills the views
 * from mPresenter and installs a click listener on the root. The listener reads both fields when
 * the tap happens, so a later setVariable already affects taps before the next rebind runs.
 */
package com.rendavel.customer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.rendavel.customer.R;

public class ItemCustomerHomeJingangBindingImpl extends ItemCustomerHomeJingangBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.image_view, 1);
    sViewsWithIds.put(R.id.text_view, 2);
  }

  private long mDirtyFlags = -1L;

  public ItemCustomerHomeJingangBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 3 slots: the root in slot 0, the image view in slot 1 and the text view in slot 2.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ItemCustomerHomeJingangBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (TextView) bindings[2]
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Variables are matched by BR id. An id that matches neither variable falls through to false,
    // which tells the caller the value was not taken.
    if (com.rendavel.customer.BR.presenter == variableId) {
      // The cast throws ClassCastException when the value is not a Poster; null passes the cast.
      mPresenter = (com.obvalia.talk.baseservice.service.Poster) variable;
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      // The rebind runs later, so several setVariable calls in a row can share one pass.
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
    // With no presenter, the text and image keep whatever they showed before.
    if (mPresenter != null) {
      textView.setText(mPresenter.getTitle());
      com.obvalia.image.imageloader.ImageLoadUtil.getInstance().displayImage(mPresenter.getImageUrl(), imageView);
    }
    // Installed on every pass; setOnClickListener replaces the listener from the previous pass.
    bindClick(getRoot());
  }

  /** A tap on the item hands it to the presenter. */
  private void bindClick(View root) {
    root.setOnClickListener(v -> {
      // Both checks run at tap time, so taps do nothing until both variables have been set.
      if (mItemPresenter != null && mPresenter != null) {
        mItemPresenter.onItemClick(v, mPresenter);
      }
    });
  }
}
