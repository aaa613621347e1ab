/*
 * Looks up the group creation layout's eight id-carrying views in one pass over the inflated tree
 * and passes them to the abstract binding's fields. The static id-to-slot table drives that pass,
 * and the constructor casts each slot to its field's type. The layout has no variables or
 * observables, so a rebind only resets the dirty flag.
 */
package com.rendavel.chat.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rendavel.chat.R;

public class ActivityGroupCreateBindingImpl extends ActivityGroupCreateBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot 0 is the root; the constructor's casts follow these slots.
    sViewsWithIds = new SparseIntArray();
    // Each put pairs a resource id with the array index its view lands in; for example, et_title
    // goes to slot 5 and becomes etTitle.
    sViewsWithIds.put(R.id.cb_check_in_group, 1);
    sViewsWithIds.put(R.id.cb_simple_group, 2);
    sViewsWithIds.put(R.id.content_container, 3);
    sViewsWithIds.put(R.id.et_content, 4);
    sViewsWithIds.put(R.id.et_title, 5);
    sViewsWithIds.put(R.id.gv_photos, 6);
    sViewsWithIds.put(R.id.tv_know_check_in_group, 7);
    sViewsWithIds.put(R.id.vg_group_type, 8);
  }

  private long mDirtyFlags = -1L;

  public ActivityGroupCreateBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 9 covers slot 0 for the root plus slots 1 to 8 from the table, so it must be larger than the
    // highest slot in the table.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private ActivityGroupCreateBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // If the view found under an id is of another class, its cast here throws ClassCastException
    // during construction.
    super(bindingComponent, root, 0
        , (CheckBox) bindings[1]
        , (CheckBox) bindings[2]
        , (LinearLayout) bindings[3]
        , (EditText) bindings[4]
        , (EditText) bindings[5]
        , (GridView) bindings[6]
        , (TextView) bindings[7]
        , (LinearLayout) bindings[8]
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
