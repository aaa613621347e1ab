/*
 * Finds the home fragment's views in an inflated layout and hands them to
 * FragmentCustomerHomeBinding. The static table maps each view id to a slot in the array that
 * ViewDataBinding.mapBindings fills, and the private constructor casts slots 1 to 8 into the
 * parent's fields in that order. The dirty flags follow the data binding cycle: invalidateAll
 * marks the binding dirty and schedules a rebind, and executeBindings clears the mark. The layout
 * has no variables or expressions, so a pass changes no view.
 */
package com.rendavel.customer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import cn.cydevex.ui.widget.queryview.QueryGridView;
import com.obvalia.baselogic.widgets.ImportantNoticeView;
import com.obvalia.talk.baseui.widgets.NavigationBar;
import com.rendavel.customer.R;
import com.rendavel.customer.view.SearchView;

public class FragmentCustomerHomeBindingImpl extends FragmentCustomerHomeBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot numbers must match the casts in the private constructor: the view with id check_box
    // lands in bindings[1] and is cast to CheckBox. Slot 0 stays reserved for the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.check_box, 1);
    sViewsWithIds.put(R.id.Q, 2);
    sViewsWithIds.put(R.id.navigation_bar, 3);
    sViewsWithIds.put(R.id.notice_view, 4);
    sViewsWithIds.put(R.id.query_grid_view, 5);
    sViewsWithIds.put(R.id.j0, 6);
    sViewsWithIds.put(R.id.T, 7);
    sViewsWithIds.put(R.id.shortcut_layout, 8);
  }

  /**
   * Starts with every bit set, so hasPendingBindings reports work before the first pass; after
   * that only bit 0x1 is used.
   */
  private long mDirtyFlags = -1L;

  public FragmentCustomerHomeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 9 is the array size: the root in slot 0 plus the eight views in the table.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private FragmentCustomerHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (CheckBox) bindings[1]
        , (TextView) bindings[2]
        , (NavigationBar) bindings[3]
        , (ImportantNoticeView) bindings[4]
        , (QueryGridView) bindings[5]
        , (SearchView) bindings[6]
        , (TextView) bindings[7]
        , (LinearLayout) bindings[8]
        );
    ((View) bindings[0]).setTag(null);
    // Stores this binding in the root view's tag, so the data binding library can find the binding
    // from the view later.
    setRootTag(root);
    // Marks the binding dirty and schedules the first pass of executeBindings.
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
    // The layout declares no variables, so every id is refused and callers get false.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Clearing the flags is the whole pass, because no view takes its value from bound data.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
