/*
 * Looks up the trial card layout's seven views by id and hands them to
 * CustomerViewTrialCardBinding. Nothing is bound to variables, so executeBindings only clears the
 * dirty flag that invalidateAll set and hasPendingBindings reads.
 */
package com.rendavel.customer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.rendavel.customer.R;
import com.rendavel.customer.view.CardFlowView;

public class CustomerViewTrialCardBindingImpl extends CustomerViewTrialCardBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slots 1 to 7 line up in order with the constructor's casts; slot 0 is the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.card_flow_view, 1);
    sViewsWithIds.put(R.id.image_background, 2);
    sViewsWithIds.put(R.id.shadow_container, 3);
    sViewsWithIds.put(R.id.text_button, 4);
    sViewsWithIds.put(R.id.text_course_time, 5);
    sViewsWithIds.put(R.id.text_title, 6);
    sViewsWithIds.put(R.id.view_in_class, 7);
  }

  /**
   * Starts with every bit set; the constructor's invalidateAll narrows it to one pending bit.
   */
  private long mDirtyFlags = -1L;

  public CustomerViewTrialCardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 8 slots: the root plus the seven ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private CustomerViewTrialCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (CardFlowView) bindings[1]
        , (ImageView) bindings[2]
        , (LinearLayout) bindings[3]
        , (TextView) bindings[4]
        , (TextView) bindings[5]
        , (TextView) bindings[6]
        , (View) bindings[7]
        );
    ((View) bindings[0]).setTag(null);
    // Marks the root as belonging to this binding.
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
    // No variables to set, so any id reports false.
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
