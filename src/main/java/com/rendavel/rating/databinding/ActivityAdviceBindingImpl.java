/*
 * Creates the activity_advice binding from an inflated root: a 15-slot array is filled from the id
 * table, slot 0 being the root, and slots 1 to 14 are cast into the fields in constructor order.
 * After that the only state is the dirty flag, raised by invalidateAll and cleared by
 * executeBindings, since the layout binds no variables.
 */
package com.rendavel.rating.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.rendavel.rating.teacher.widgets.RatingStarView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rendavel.rating.R;

public class ActivityAdviceBindingImpl extends ActivityAdviceBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot numbers follow the superclass constructor's parameter order. For example,
    // R.id.text_rule goes to slot 1, the first parameter textRule, and R.id.text_royalty goes to
    // slot 14, the last.
    sViewsWithIds.put(R.id.text_rule, 1);
    sViewsWithIds.put(R.id.text_payment, 2);
    sViewsWithIds.put(R.id.text_discount, 3);
    sViewsWithIds.put(R.id.edit_remark, 4);
    sViewsWithIds.put(R.id.text_star_title, 5);
    sViewsWithIds.put(R.id.rating_star, 6);
    sViewsWithIds.put(R.id.check_follow, 7);
    sViewsWithIds.put(R.id.layout_user, 8);
    sViewsWithIds.put(R.id.divider_user, 9);
    sViewsWithIds.put(R.id.img_avatar, 10);
    sViewsWithIds.put(R.id.text_name, 11);
    sViewsWithIds.put(R.id.text_start_time, 12);
    sViewsWithIds.put(R.id.btn_submit, 13);
    sViewsWithIds.put(R.id.text_royalty, 14);
  }

  private long mDirtyFlags = -1L;

  public ActivityAdviceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 15 is the array size: the root in slot 0 plus the 14 mapped views.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }

  private ActivityAdviceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (TextView) bindings[1]
        , (TextView) bindings[2]
        , (TextView) bindings[3]
        , (EditText) bindings[4]
        , (TextView) bindings[5]
        , (RatingStarView) bindings[6]
        , (CheckBox) bindings[7]
        , (LinearLayout) bindings[8]
        , (View) bindings[9]
        , (ImageView) bindings[10]
        , (TextView) bindings[11]
        , (TextView) bindings[12]
        , (TextView) bindings[13]
        , (TextView) bindings[14]
        );
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Marks the binding dirty and requests a rebind, which here only clears the flag.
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
    // Takes any variable without storing it and reports it as handled.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The local field count passed up is 0, so no observed field ever calls for a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
