/*
 * Binds the servicer profile layout to typed view references. A static table gives 37 view ids
 * slots 1 to 37, mapBindings fills a 38-slot array from the inflated root, and the private
 * constructor casts each slot and hands it to the superclass. No variables or observable fields
 * exist, so invalidateAll sets a dirty bit, requestRebind schedules executeBindings, and
 * executeBindings only clears that bit again.
 */
package com.rendavel.profile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;
import cn.obvalia.talk.ui.widget.SimpleViewPagerIndicator;
import com.google.android.material.appbar.AppBarLayout;
import com.obvalia.baselogic.widgets.StatusView;
import com.rendavel.profile.R;

public class ActivityServicerProfileBindingImpl extends ActivityServicerProfileBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot 0 belongs to the root, so numbering starts at 1; for example, R.id.tv_name goes to slot
    // 24, which the constructor casts to TextView.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.app_bar_layout, 1);
    sViewsWithIds.put(R.id.l2, 2);
    sViewsWithIds.put(R.id.S1, 3);
    sViewsWithIds.put(R.id.img_avatar, 4);
    sViewsWithIds.put(R.id.img_back, 5);
    sViewsWithIds.put(R.id.G, 6);
    sViewsWithIds.put(R.id.F, 7);
    sViewsWithIds.put(R.id.img_header_bg, 8);
    sViewsWithIds.put(R.id.img_more, 9);
    sViewsWithIds.put(R.id.K, 10);
    sViewsWithIds.put(R.id.img_teacher_level, 11);
    sViewsWithIds.put(R.id.H, 12);
    sViewsWithIds.put(R.id.nav_bar, 13);
    sViewsWithIds.put(R.id.status_view, 14);
    sViewsWithIds.put(R.id.tab_indicator, 15);
    sViewsWithIds.put(R.id.title_bg, 16);
    sViewsWithIds.put(R.id.tv_call, 17);
    sViewsWithIds.put(R.id.tv_call_status, 18);
    sViewsWithIds.put(R.id.tv_duration, 19);
    sViewsWithIds.put(R.id.tv_follow, 20);
    sViewsWithIds.put(R.id.tv_follower_count, 21);
    sViewsWithIds.put(R.id.tv_id, 22);
    sViewsWithIds.put(R.id.tv_last_login, 23);
    sViewsWithIds.put(R.id.tv_name, 24);
    sViewsWithIds.put(R.id.tv_region, 25);
    sViewsWithIds.put(R.id.tv_score_label, 26);
    sViewsWithIds.put(R.id.tv_score_value, 27);
    sViewsWithIds.put(R.id.tv_signature, 28);
    sViewsWithIds.put(R.id.tv_special_price, 29);
    sViewsWithIds.put(R.id.tv_title, 30);
    sViewsWithIds.put(R.id.v_certified, 31);
    sViewsWithIds.put(R.id.vg_alt_bottom_bar, 32);
    sViewsWithIds.put(R.id.vg_bottom_bar, 33);
    sViewsWithIds.put(R.id.vg_call_area, 34);
    sViewsWithIds.put(R.id.vg_chat, 35);
    sViewsWithIds.put(R.id.r2, 36);
    sViewsWithIds.put(R.id.view_pager, 37);
  }

  /**
   * Starts with every bit set; the constructor's invalidateAll narrows it to bit 0, and
   * executeBindings brings it to zero.
   */
  private long mDirtyFlags = -1L;

  public ActivityServicerProfileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 38 is the highest slot, 37, plus the root's slot 0, so a slot added to the table needs a
    // matching rise here.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
  }

  private ActivityServicerProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Casts follow the superclass parameter order. A view whose class differs from its cast, such
    // as slot 4 not being an ImageView, fails here with ClassCastException. A local field count of
    // 0 means nothing is observed.
    super(bindingComponent, root, 0
        , (AppBarLayout) bindings[1]
        , (View) bindings[2]
        , (View) bindings[3]
        , (ImageView) bindings[4]
        , (ImageView) bindings[5]
        , (ImageView) bindings[6]
        , (ImageView) bindings[7]
        , (ImageView) bindings[8]
        , (ImageView) bindings[9]
        , (ImageView) bindings[10]
        , (ImageView) bindings[11]
        , (ImageView) bindings[12]
        , (View) bindings[13]
        , (StatusView) bindings[14]
        , (SimpleViewPagerIndicator) bindings[15]
        , (View) bindings[16]
        , (TextView) bindings[17]
        , (TextView) bindings[18]
        , (TextView) bindings[19]
        , (TextView) bindings[20]
        , (TextView) bindings[21]
        , (TextView) bindings[22]
        , (TextView) bindings[23]
        , (TextView) bindings[24]
        , (TextView) bindings[25]
        , (TextView) bindings[26]
        , (TextView) bindings[27]
        , (TextView) bindings[28]
        , (TextView) bindings[29]
        , (TextView) bindings[30]
        , (View) bindings[31]
        , (LinearLayout) bindings[32]
        , (LinearLayout) bindings[33]
        , (LinearLayout) bindings[34]
        , (LinearLayout) bindings[35]
        , (LinearLayout) bindings[36]
        , (ViewPager) bindings[37]
        );
    ((View) bindings[0]).setTag(null);
    // Runs after the root's layout tag is cleared and tags the root with this binding, so the
    // binding can be found again from the view.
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Declines every id, since the binding holds no variables.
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
