/*
 * Binds fragment_show_big_picture, which has no variables: it maps eight views by id into the base
 * fields and keeps a dirty flag for the runtime, while executeBindings only clears that flag.
 */
package cn.obvalia.picture.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import cn.obvalia.picture.R;

public class FragmentShowBigPictureBindingImpl extends FragmentShowBigPictureBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // There are no included layouts, so mapBindings receives null for them below.
    sIncludes = null;
    // Slot 0 is the root; the constructor's casts follow these slots.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btn_back, 1);
    sViewsWithIds.put(R.id.check_box, 2);
    sViewsWithIds.put(R.id.imv_close, 3);
    sViewsWithIds.put(R.id.relative_bottom, 4);
    sViewsWithIds.put(R.id.relative_top, 5);
    sViewsWithIds.put(R.id.tv_confirm, 6);
    sViewsWithIds.put(R.id.tv_count, 7);
    sViewsWithIds.put(R.id.view_pager, 8);
  }

  /**
   * All bits stay set until the constructor's invalidateAll sets 0x1; executeBindings then resets
   * the flag to 0, after which hasPendingBindings is false.
   */
  private long mDirtyFlags = -1L;

  public FragmentShowBigPictureBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Size 9 is the root at slot 0 plus the eight id slots 1 to 8 in sViewsWithIds, so an id slot
    // of 9 or more would not fit the array.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private FragmentShowBigPictureBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The casts follow slot order. Slots 4 and 5 are both RelativeLayouts and slots 6 and 7 are
    // both TextViews, so reordering the id table would swap those fields without any error.
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (CheckBox) bindings[2]
        , (ImageView) bindings[3]
        , (RelativeLayout) bindings[4]
        , (RelativeLayout) bindings[5]
        , (TextView) bindings[6]
        , (TextView) bindings[7]
        , (ViewPager) bindings[8]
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
    // Accepts any id and ignores the value.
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
