/*
 * Finds sixteen views by id in an inflated layout and passes them, cast to their field types, to
 * RatingSingleClassBinding. mapBindings fills a seventeen-slot array using sViewsWithIds. The
 * private constructor reads slots 1 to 16 in field order, then clears the layout's tag from the
 * root, attaches this binding and requests the first rebind. Nothing is bound from data, so each
 * rebind only clears mDirtyFlags.
 */
package com.rendavel.rating.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.FlowLayout;
import cn.obvalia.talk.module.order.rating.RatingStarView;

import com.obvalia.talk.baseui.widgets.NavigationBar;

import com.rendavel.rating.R;

public class RatingSingleClassBindingImpl extends RatingSingleClassBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Slot numbers follow the constructor's parameter order. For example, R.id.teacher_star gets 9,
   * and bindings[9] is cast to RatingStarView and becomes teacherStar.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.navBar, 1);
    sViewsWithIds.put(R.id.cb_favorite, 2);
    sViewsWithIds.put(R.id.et_comment, 3);
    sViewsWithIds.put(R.id.img_avatar, 4);
    sViewsWithIds.put(R.id.img_flag, 5);
    sViewsWithIds.put(R.id.tv_teacher_name, 6);
    sViewsWithIds.put(R.id.btn_confirm, 7);
    sViewsWithIds.put(R.id.tv_teacher_star_tip, 8);
    sViewsWithIds.put(R.id.teacher_star, 9);
    sViewsWithIds.put(R.id.flow_teacher_tags, 10);
    sViewsWithIds.put(R.id.tv_photo_star_tip, 11);
    sViewsWithIds.put(R.id.photo_star, 12);
    sViewsWithIds.put(R.id.flow_photo_tags, 13);
    sViewsWithIds.put(R.id.tv_network_star_tip, 14);
    sViewsWithIds.put(R.id.network_star, 15);
    sViewsWithIds.put(R.id.flow_network_tags, 16);
  }

  private long mDirtyFlags = -1L;

  public RatingSingleClassBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 17 slots: the root at 0 and the sixteen mapped ids at 1 to 16.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }

  /**
   * Each cast must match the view type in the layout, or construction throws ClassCastException.
   */
  private RatingSingleClassBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (NavigationBar) bindings[1]
        , (CheckBox) bindings[2]
        , (EditText) bindings[3]
        , (ImageView) bindings[4]
        , (ImageView) bindings[5]
        , (TextView) bindings[6]
        , (Button) bindings[7]
        , (TextView) bindings[8]
        , (RatingStarView) bindings[9]
        , (FlowLayout) bindings[10]
        , (TextView) bindings[11]
        , (RatingStarView) bindings[12]
        , (FlowLayout) bindings[13]
        , (TextView) bindings[14]
        , (RatingStarView) bindings[15]
        , (FlowLayout) bindings[16]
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
    // Accepts any variable id and stores nothing.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // There is nothing to push into the views, so binding only marks the state clean.
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
