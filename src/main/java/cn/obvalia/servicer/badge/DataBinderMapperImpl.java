/*
 * Maps the two teacher-badge layouts to their bindings by checking both the layout id and the root
 * tag, and maps a root tag back to its layout id. A missing or mismatched tag gives null here
 * rather than an exception.
 */
package cn.obvalia.servicer.badge;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.servicer.badge.databinding.TeacherBadgeActivityTeacherBadgeBindingImpl;
import cn.obvalia.servicer.badge.databinding.TeacherBadgeItemListBindingImpl;

/**
 * Maps the teacher badge module's data-binding layouts to their binding classes; null for any
 * other layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    final Object tag = view.getTag();
    // A null tag fails equals, so the call returns null instead of throwing.
    if (layoutId == R.layout.teacher_badge_activity_teacher_badge && "layout/teacher_badge_activity_teacher_badge_0".equals(tag)) {
      return new TeacherBadgeActivityTeacherBadgeBindingImpl(component, view);
    }
    if (layoutId == R.layout.teacher_badge_item_list && "layout/teacher_badge_item_list_0".equals(tag)) {
      return new TeacherBadgeItemListBindingImpl(component, view);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if ("layout/teacher_badge_activity_teacher_badge_0".equals(tag)) {
      return R.layout.teacher_badge_activity_teacher_badge;
    }
    // Any other tag, null included, yields 0.
    return "layout/teacher_badge_item_list_0".equals(tag) ? R.layout.teacher_badge_item_list : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // No BR id is named here, not even 0.
    return null;
  }
}
