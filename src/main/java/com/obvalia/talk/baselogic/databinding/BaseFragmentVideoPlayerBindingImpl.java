/*
 * Concrete binding for the video player fragment. mapBindings fills an eleven-slot array, and the
 * private constructor casts slots 1 to 10 to the types the abstract class expects. It then clears
 * the root's tag, attaches itself to the root and calls invalidateAll. The layout has no
 * variables, so each later executeBindings pass only resets mDirtyFlags to 0.
 */
package com.obvalia.talk.baselogic.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.talk.baselogic.R;
import com.obvalia.talk.baseui.widgets.AnimationView;

public class BaseFragmentVideoPlayerBindingImpl extends BaseFragmentVideoPlayerBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot 0 is the root; the constructor's casts follow these slots.
    sViewsWithIds = new SparseIntArray();
    // Slot numbers run from 1 to 10 in the same order as the constructor parameters. Swapping two
    // entries would hand a view to the wrong cast; for example, the SeekBar at slot 5 cast as a
    // TextView would fail with ClassCastException.
    sViewsWithIds.put(R.id.surface_view, 1);
    sViewsWithIds.put(R.id.control_layout, 2);
    sViewsWithIds.put(R.id.iv_play, 3);
    sViewsWithIds.put(R.id.tv_current_time, 4);
    sViewsWithIds.put(R.id.seek_bar, 5);
    sViewsWithIds.put(R.id.tv_total_time, 6);
    sViewsWithIds.put(R.id.back_button, 7);
    sViewsWithIds.put(R.id.iv_loading_bg, 8);
    sViewsWithIds.put(R.id.loading_view, 9);
    sViewsWithIds.put(R.id.loading_animation_view, 10);
  }

  private long mDirtyFlags = -1L;

  public BaseFragmentVideoPlayerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 11 slots: the root at slot 0 plus the ten ids above.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private BaseFragmentVideoPlayerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (SurfaceView) bindings[1]
        , (LinearLayout) bindings[2]
        , (ImageView) bindings[3]
        , (TextView) bindings[4]
        , (SeekBar) bindings[5]
        , (TextView) bindings[6]
        , (ImageView) bindings[7]
        , (ImageView) bindings[8]
        , (ImageView) bindings[9]
        , (AnimationView) bindings[10]
        );
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Leaves mDirtyFlags at 1 and asks for a rebind, so hasPendingBindings is true until the first
    // executeBindings.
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
