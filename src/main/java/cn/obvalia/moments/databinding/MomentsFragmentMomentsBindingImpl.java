/*
 * Builds the moments tab binding: mapBindings fills an eight-slot array with the root and seven
 * views found by id. The private constructor casts slots 1 to 7 into the parent's fields in
 * parameter order, and the root is tagged with this binding. With no variables or observed fields,
 * executeBindings only clears the dirty flag that invalidateAll sets.
 */
package cn.obvalia.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import cn.obvalia.moments.R;

import com.obvalia.talk.baseui.widgets.NavigationBarNew;
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator;

public class MomentsFragmentMomentsBindingImpl extends MomentsFragmentMomentsBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root; the constructor's casts follow these slots.
    sViewsWithIds = new SparseIntArray();
    // Slot numbers must match the cast order below. Slots 1 to 7 follow the parent's alphabetical
    // parameters, from imgAddMoments to viewPager.
    sViewsWithIds.put(R.id.img_add_moments, 1);
    sViewsWithIds.put(R.id.indicator, 2);
    sViewsWithIds.put(R.id.nav_bar, 3);
    sViewsWithIds.put(R.id.text_add_moments, 4);
    sViewsWithIds.put(R.id.vg_add_moments, 5);
    sViewsWithIds.put(R.id.view_mine, 6);
    sViewsWithIds.put(R.id.view_pager, 7);
  }

  private long mDirtyFlags = -1L;

  public MomentsFragmentMomentsBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 8 is slot 0 for the root plus seven mapped views.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
  }

  private MomentsFragmentMomentsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (ViewPagerIndicator) bindings[2]
        , (NavigationBarNew) bindings[3]
        , (TextView) bindings[4]
        , (View) bindings[5]
        , (View) bindings[6]
        , (ViewPager) bindings[7]
        );
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Marks the binding dirty and schedules its first pass; until that pass runs,
    // hasPendingBindings returns true.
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
    // Returns false for any id because the layout has no variables.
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
