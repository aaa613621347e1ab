/*
 * Connects two layouts to their binding classes for the data-binding runtime. getDataBinder builds
 * a binding only when the root view's tag equals the tag expected for the layout id, and
 * getLayoutId maps such a tag back to its layout. Any other layout id or tag gives null or 0.
 */
package cn.obvalia.badge;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.badge.databinding.ActivityBadgeListOtherBindingImpl;
import cn.obvalia.badge.databinding.ActivityCheckInRedPaperDetailBindingImpl;

/**
 * Maps this package's data-binding layouts to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * These tags are compared with the root view's tag, and getLayoutId maps the same strings back.
   */
  private static final String TAG_BADGE_LIST_OTHER = "layout/activity_badge_list_other_0";
  private static final String TAG_CHECK_IN_RED_PAPER_DETAIL = "layout/activity_check_in_red_paper_detail_0";

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    final Object tag = view.getTag();
    if (layoutId == R.layout.activity_badge_list_other) {
      if (TAG_BADGE_LIST_OTHER.equals(tag)) {
        return new ActivityBadgeListOtherBindingImpl(component, view);
      }
      // A known layout whose root view carries the wrong tag throws rather than binding to the
      // wrong view.
      throw new IllegalArgumentException("The tag for activity_badge_list_other is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.activity_check_in_red_paper_detail) {
      if (TAG_CHECK_IN_RED_PAPER_DETAIL.equals(tag)) {
        return new ActivityCheckInRedPaperDetailBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for activity_check_in_red_paper_detail is invalid. Received: " + tag);
    }
    // Layout ids not listed here give null.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Layouts with several root views are never bound here: this always returns null.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (TAG_BADGE_LIST_OTHER.equals(tag)) {
      return R.layout.activity_badge_list_other;
    }
    if (TAG_CHECK_IN_RED_PAPER_DETAIL.equals(tag)) {
      return R.layout.activity_check_in_red_paper_detail;
    }
    // An unknown tag, null included, gives 0, because equals on the constant is false for null.
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // No binding variable ids are mapped to names here, so this always returns null.
    return null;
  }
}
