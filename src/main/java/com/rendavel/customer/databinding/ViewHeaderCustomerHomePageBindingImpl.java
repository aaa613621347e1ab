/*
 * Finds the home header's fourteen views and passes them to ViewHeaderCustomerHomePageBinding.
 * mapBindings walks the inflated tree and places each view whose id is in the static table into
 * the array slot the table gives. The private constructor then casts slots 1 to 14 in the parent's
 * parameter order. The binding has no variables, so the dirty flags only track whether the
 * scheduled pass has run; executeBindings clears them and changes no view.
 */
package com.rendavel.customer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.obvalia.talk.baseui.widgets.ShadowedBannerView;
import com.rendavel.customer.R;

public class ViewHeaderCustomerHomePageBindingImpl extends ViewHeaderCustomerHomePageBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot numbers follow the parent constructor's parameters: slot 1 feeds bannerView and slot 14
    // feeds vgTrialContainer. Inserting a view means renumbering the later slots, raising the
    // count passed to mapBindings and adding a cast.
    sViewsWithIds.put(R.id.banner_view, 1);
    sViewsWithIds.put(R.id.cb_foreigner_only, 2);
    sViewsWithIds.put(R.id.rv_category, 3);
    sViewsWithIds.put(R.id.rv_center_banner, 4);
    sViewsWithIds.put(R.id.rv_jingang, 5);
    sViewsWithIds.put(R.id.tv_countdown, 6);
    sViewsWithIds.put(R.id.tv_prompt, 7);
    // Slots 8 and 9 are the TextViews stored as tvSubtitle and tvTitle.
    sViewsWithIds.put(R.id.X, 8);
    sViewsWithIds.put(R.id.S, 9);
    sViewsWithIds.put(R.id.vg_countdown, 10);
    sViewsWithIds.put(R.id.vg_pay_order, 11);
    sViewsWithIds.put(R.id.vg_pinned, 12);
    sViewsWithIds.put(R.id.vg_search, 13);
    sViewsWithIds.put(R.id.vg_trial_container, 14);
  }

  /**
   * Starts with every bit set, so the binding counts as pending until the first pass clears it.
   */
  private long mDirtyFlags = -1L;

  public ViewHeaderCustomerHomePageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 15 is the root plus the fourteen views in the table, one more than the highest slot used.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }

  private ViewHeaderCustomerHomePageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ShadowedBannerView) bindings[1]
        , (CheckBox) bindings[2]
        , (RecyclerView) bindings[3]
        , (RecyclerView) bindings[4]
        , (RecyclerView) bindings[5]
        , (TextView) bindings[6]
        , (TextView) bindings[7]
        , (TextView) bindings[8]
        , (TextView) bindings[9]
        , (LinearLayout) bindings[10]
        , (LinearLayout) bindings[11]
        , (LinearLayout) bindings[12]
        , (LinearLayout) bindings[13]
        , (FrameLayout) bindings[14]
        );
    ((View) bindings[0]).setTag(null);
    // Stores this binding in the root view's tag, so the library can find it from the view.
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
    // No variables are declared, so every id is refused.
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
