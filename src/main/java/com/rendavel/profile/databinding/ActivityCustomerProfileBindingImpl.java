/*
 * Wires the student profile binding to its inflated layout. The static table maps each view id to
 * a slot, mapBindings fills a 21-slot array from the view tree, and the private constructor casts
 * slots 1 to 20 into the parent's fields. No expressions or variables are bound, so a rebind only
 * clears the dirty flag.
 */
package com.rendavel.profile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.rendavel.profile.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import cn.cydevex.ui.widget.ViewPagerFixed;
import com.google.android.material.appbar.AppBarLayout;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator;

public class ActivityCustomerProfileBindingImpl extends ActivityCustomerProfileBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.b, 1);
    sViewsWithIds.put(R.id.h, 2);
    sViewsWithIds.put(R.id.i, 3);
    // Slots, not names, decide the field: R.id.g0 fills slot 4, which becomes j, and R.id.x2 and
    // R.id.Q likewise feed A and g.
    sViewsWithIds.put(R.id.g0, 4);
    sViewsWithIds.put(R.id.e, 5);
    sViewsWithIds.put(R.id.m, 6);
    sViewsWithIds.put(R.id.n, 7);
    sViewsWithIds.put(R.id.p, 8);
    sViewsWithIds.put(R.id.q, 9);
    sViewsWithIds.put(R.id.r, 10);
    sViewsWithIds.put(R.id.t, 11);
    sViewsWithIds.put(R.id.u, 12);
    sViewsWithIds.put(R.id.v, 13);
    sViewsWithIds.put(R.id.x2, 14);
    sViewsWithIds.put(R.id.C, 15);
    sViewsWithIds.put(R.id.f, 16);
    sViewsWithIds.put(R.id.Q, 17);
    sViewsWithIds.put(R.id.l, 18);
    sViewsWithIds.put(R.id.G, 19);
    sViewsWithIds.put(R.id.F, 20);
  }

  /**
   * Starts with every bit set; the constructor's invalidateAll lowers it to 1 and executeBindings
   * lowers it to 0.
   */
  private long mDirtyFlags = -1L;

  public ActivityCustomerProfileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 21 is the root in slot 0 plus the twenty mapped ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
  }

  private ActivityCustomerProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (AppBarLayout) bindings[1]
        , (NavigationBarNew) bindings[2]
        , (NavigationBarNew) bindings[3]
        , (ImageView) bindings[4]
        , (ImageView) bindings[5]
        , (TextView) bindings[6]
        , (TextView) bindings[7]
        , (TextView) bindings[8]
        , (TextView) bindings[9]
        , (TextView) bindings[10]
        , (TextView) bindings[11]
        , (TextView) bindings[12]
        , (TextView) bindings[13]
        , (View) bindings[14]
        , (View) bindings[15]
        , (View) bindings[16]
        , (View) bindings[17]
        , (View) bindings[18]
        , (ViewPagerIndicator) bindings[19]
        , (ViewPagerFixed) bindings[20]
        );
    ((View) bindings[0]).setTag(null);
    // Stores this binding on the root view, so DataBindingUtil.getBinding(root) can find it later.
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
    // Nothing is stored; every variable id is reported as handled.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are bound, so no change ever triggers a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
