/*
 * Builds the profile screen binding from an inflated root. mapBindings fills a 21-slot array in
 * one tree walk, and the private constructor casts slots 1 to 20 into the parent's fields. The
 * root is then tagged with this binding and a first rebind is scheduled. There are no variables or
 * observed fields, so later passes only clear the dirty flag.
 */
package cn.obvalia.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.widget.ViewPagerFixed;

import com.google.android.material.appbar.AppBarLayout;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.moments.R;

public class MomentsFragmentCustomerInfoBindingImpl extends MomentsFragmentCustomerInfoBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root; the constructor's casts follow these slots.
    sViewsWithIds = new SparseIntArray();
    // Slots follow the parent constructor's parameter order. Slots 12 and 13 both hold a
    // NavigationBarNew, and slots 15 to 18 are all TextViews, so a swapped entry there would still
    // cast but put the wrong view in a field.
    sViewsWithIds.put(R.id.app_bar_layout, 1);
    sViewsWithIds.put(R.id.btn_create, 2);
    sViewsWithIds.put(R.id.btn_follow, 3);
    sViewsWithIds.put(R.id.btn_send_message, 4);
    sViewsWithIds.put(R.id.collapsed_divider, 5);
    sViewsWithIds.put(R.id.content_container, 6);
    sViewsWithIds.put(R.id.course_container, 7);
    sViewsWithIds.put(R.id.followers_container, 8);
    sViewsWithIds.put(R.id.following_container, 9);
    sViewsWithIds.put(R.id.img_avatar, 10);
    sViewsWithIds.put(R.id.img_header_bg, 11);
    sViewsWithIds.put(R.id.nav_bar, 12);
    sViewsWithIds.put(R.id.nav_bar_collapsed, 13);
    sViewsWithIds.put(R.id.tab_indicator, 14);
    sViewsWithIds.put(R.id.text_course_count, 15);
    sViewsWithIds.put(R.id.text_follower_count, 16);
    sViewsWithIds.put(R.id.text_following_count, 17);
    sViewsWithIds.put(R.id.text_region, 18);
    sViewsWithIds.put(R.id.title_bar_container, 19);
    sViewsWithIds.put(R.id.view_pager, 20);
  }

  private long mDirtyFlags = -1L;

  public MomentsFragmentCustomerInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 21 covers root slot 0 plus slots 1 to 20. A new slot beyond 20 means this count must be
    // raised.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 21, null, sViewsWithIds));
  }

  private MomentsFragmentCustomerInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (AppBarLayout) bindings[1]
        , (ImageView) bindings[2]
        , (TextView) bindings[3]
        , (TextView) bindings[4]
        , (View) bindings[5]
        , (LinearLayout) bindings[6]
        , (LinearLayout) bindings[7]
        , (LinearLayout) bindings[8]
        , (LinearLayout) bindings[9]
        , (ImageView) bindings[10]
        , (ImageView) bindings[11]
        , (NavigationBarNew) bindings[12]
        , (NavigationBarNew) bindings[13]
        , (ViewPagerIndicator) bindings[14]
        , (TextView) bindings[15]
        , (TextView) bindings[16]
        , (TextView) bindings[17]
        , (TextView) bindings[18]
        , (LinearLayout) bindings[19]
        , (ViewPagerFixed) bindings[20]
        );
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Sets the flag to 1 and requests a rebind, so hasPendingBindings reports true until the
    // scheduled pass runs executeBindings.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // The lock is needed because the flag is written here and read or cleared by whichever thread
    // runs the other methods.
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
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // There is nothing to push into the views, so clearing the flag is the whole pass.
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
