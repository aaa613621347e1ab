/*
 * Finds eleven views by id in an inflated layout and hands them, cast to their field types, to
 * ActivityAdviceSingleClassBinding. The public constructor lets ViewDataBinding.mapBindings walk
 * the tree into an array numbered by sViewsWithIds, and the private one reads that array. The
 * layout has no variables or observed fields, so each rebind only clears mDirtyFlags.
 */
package com.rendavel.rating.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.rendavel.rating.teacher.widgets.AdviceWordsAndSentences;
import com.rendavel.rating.teacher.widgets.RatingStarView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rendavel.rating.R;

public class ActivityAdviceSingleClassBindingImpl extends ActivityAdviceSingleClassBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps each view id to its slot in the array mapBindings returns. Slot 0 is the root, so ids
   * start at 1, and each number must match the index the private constructor casts: R.id.c goes to
   * slot 2 and is cast to TextView.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.b, 1);
    sViewsWithIds.put(R.id.c, 2);
    sViewsWithIds.put(R.id.d, 3);
    sViewsWithIds.put(R.id.f, 4);
    sViewsWithIds.put(R.id.g, 5);
    sViewsWithIds.put(R.id.h, 6);
    sViewsWithIds.put(R.id.i, 7);
    sViewsWithIds.put(R.id.k, 8);
    sViewsWithIds.put(R.id.l, 9);
    sViewsWithIds.put(R.id.m, 10);
    sViewsWithIds.put(R.id.n, 11);
  }

  private long mDirtyFlags = -1L;

  public ActivityAdviceSingleClassBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 12 is the array size: the root in slot 0 plus the eleven ids in sViewsWithIds.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }

  private ActivityAdviceSingleClassBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (AdviceWordsAndSentences) bindings[1]
        , (TextView) bindings[2]
        , (CheckBox) bindings[3]
        , (EditText) bindings[4]
        , (TextView) bindings[5]
        , (ImageView) bindings[6]
        , (View) bindings[7]
        , (TextView) bindings[8]
        , (TextView) bindings[9]
        , (View) bindings[10]
        , (RatingStarView) bindings[11]
        );
    ((View) bindings[0]).setTag(null);
    // Attaches this binding to the root so DataBindingUtil.getBinding can find it from the view.
    // The root's plain tag, which mapBindings has already read, was cleared just above.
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
