/*
 * Concrete binding for the customer main layout; it finds its views once and has no variables to
 * bind. A dirty-flag word, guarded by the binding's own lock, marks whether a rebind is pending,
 * and executeBindings only clears it.
 */
package com.rendavel.main.customer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rendavel.main.customer.R;
import com.obvalia.talk.baseui.widgets.NoScrollViewPager;

public class ActivityCustomerMainBindingImpl extends ActivityCustomerMainBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps view ids to slots in the bindings array; slot 0 is the root, so the array built below
    // has 4 entries.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.a, 1);
    sViewsWithIds.put(R.id.g, 2);
    sViewsWithIds.put(R.id.f, 3);
  }

  /**
   * Starts at all bits set, so the binding counts as pending before invalidateAll runs.
   */
  private long mDirtyFlags = -1L;

  public ActivityCustomerMainBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ActivityCustomerMainBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots follow sViewsWithIds: id a goes to slot 1 (navigation), id g to slot 2 (pager), id f
    // to slot 3 (title), and the root is in slot 0.
    super(bindingComponent, root, 0
        , (BottomNavigationView) bindings[1]
        , (ConstraintLayout) bindings[0]
        , (TextView) bindings[3]
        , (NoScrollViewPager) bindings[2]
        );
    // Clears the layout tag that the mapper read, and setRootTag then attaches this binding to the
    // root view.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // One dirty bit is enough, since this binding has no variables or observed fields.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Accepts any variable id and reports success without storing anything.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // There are no expressions to evaluate, so a rebind only marks the binding clean.
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
