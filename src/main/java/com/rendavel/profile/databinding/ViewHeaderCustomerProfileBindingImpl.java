/*
 * Binds the student profile header. A static table gives 19 view ids slots 1 to 19, mapBindings
 * fills a 20-slot array from the inflated root, and the private constructor casts each slot and
 * passes it to the superclass in order. With no variables or observed fields, the rebind cycle
 * only sets one dirty bit and clears it.
 */
package com.rendavel.profile.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.rendavel.profile.R;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import cn.cydevex.ui.widget.FlowLayout;
import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;

public class ViewHeaderCustomerProfileBindingImpl extends ViewHeaderCustomerProfileBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Slot numbers follow the superclass parameter order; for example, tvShowAll takes slot 6 and
    // becomes the sixth view parameter, a TextView.
    sViewsWithIds.put(R.id.contentContainer, 1);
    sViewsWithIds.put(R.id.tvAccountId, 2);
    sViewsWithIds.put(R.id.introContainer, 3);
    sViewsWithIds.put(R.id.tvIntroCollapsed, 4);
    sViewsWithIds.put(R.id.tvIntroFull, 5);
    sViewsWithIds.put(R.id.tvShowAll, 6);
    sViewsWithIds.put(R.id.voicePlayer, 7);
    sViewsWithIds.put(R.id.labelLayout, 8);
    sViewsWithIds.put(R.id.badgeSection, 9);
    sViewsWithIds.put(R.id.tvBadgeTitle, 10);
    sViewsWithIds.put(R.id.viewAllBadges, 11);
    sViewsWithIds.put(R.id.badgeContainer, 12);
    sViewsWithIds.put(R.id.courseSection, 13);
    sViewsWithIds.put(R.id.tvCourseTitle, 14);
    sViewsWithIds.put(R.id.viewCourseEntry, 15);
    sViewsWithIds.put(R.id.viewMoreCourses, 16);
    sViewsWithIds.put(R.id.courseList, 17);
    sViewsWithIds.put(R.id.gvPhotos, 18);
    sViewsWithIds.put(R.id.groupSection, 19);
  }

  /**
   * Starts with all bits set; invalidateAll narrows it to bit 0, and executeBindings zeroes it.
   */
  private long mDirtyFlags = -1L;

  public ViewHeaderCustomerProfileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 20 slots: the highest slot, 19, plus slot 0 for the root.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
  }

  private ViewHeaderCustomerProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A view whose class differs from its cast, such as slot 17 not being a ListView, fails with
    // ClassCastException at construction. A local field count of 0 means nothing is observed.
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[1]
        , (TextView) bindings[2]
        , (LinearLayout) bindings[3]
        , (TextView) bindings[4]
        , (TextView) bindings[5]
        , (TextView) bindings[6]
        , (VoicePlayView) bindings[7]
        , (FlowLayout) bindings[8]
        , (View) bindings[9]
        , (TextView) bindings[10]
        , (View) bindings[11]
        , (LinearLayout) bindings[12]
        , (View) bindings[13]
        , (TextView) bindings[14]
        , (View) bindings[15]
        , (View) bindings[16]
        , (ListView) bindings[17]
        , (GridView) bindings[18]
        , (View) bindings[19]
        );
    ((View) bindings[0]).setTag(null);
    // Runs after the root's layout tag is cleared and tags the root with this binding, so the
    // binding can be looked up from the view.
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
    // Accepts any id and stores nothing.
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
