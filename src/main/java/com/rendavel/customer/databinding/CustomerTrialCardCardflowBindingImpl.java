/*
 * Looks up the fourteen views of the card-flow card layout by id and passes them to
 * CustomerTrialCardCardflowBinding. The layout binds no variables, so a binding pass only clears
 * the dirty flag. invalidateAll sets one pending bit and asks for a rebind, executeBindings clears
 * it, and hasPendingBindings reports whether it is set.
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

public class CustomerTrialCardCardflowBindingImpl extends CustomerTrialCardCardflowBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Each id gets the slot that its view's cast takes in the constructor; the slots follow the
    // base constructor's argument order, so both must change together.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.divider_fifth, 1);
    sViewsWithIds.put(R.id.divider_fourth, 2);
    sViewsWithIds.put(R.id.divider_second, 3);
    sViewsWithIds.put(R.id.divider_third, 4);
    sViewsWithIds.put(R.id.image_fifth, 5);
    sViewsWithIds.put(R.id.image_first, 6);
    sViewsWithIds.put(R.id.image_fourth, 7);
    sViewsWithIds.put(R.id.image_second, 8);
    sViewsWithIds.put(R.id.image_third, 9);
    sViewsWithIds.put(R.id.text_fifth, 10);
    sViewsWithIds.put(R.id.text_first, 11);
    sViewsWithIds.put(R.id.text_fourth, 12);
    sViewsWithIds.put(R.id.text_second, 13);
    sViewsWithIds.put(R.id.text_third, 14);
  }

  private long mDirtyFlags = -1L;

  public CustomerTrialCardCardflowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 15 slots: the root at 0 and the fourteen ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }

  private CustomerTrialCardCardflowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (ImageView) bindings[2]
        , (ImageView) bindings[3]
        , (ImageView) bindings[4]
        , (ImageView) bindings[5]
        , (ImageView) bindings[6]
        , (ImageView) bindings[7]
        , (ImageView) bindings[8]
        , (ImageView) bindings[9]
        , (TextView) bindings[10]
        , (TextView) bindings[11]
        , (TextView) bindings[12]
        , (TextView) bindings[13]
        , (TextView) bindings[14]
        );
    ((View) bindings[0]).setTag(null);
    // Tags the root with this binding so the binding can later be found from the view.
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
    // No variables, so every id is reported as not handled.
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
  }
}
