/*
 * Lets data binding find the binding class for a view of the task centre. A layout id matches only
 * when the view's tag names that same layout, and getLayoutId runs the lookup the other way, from
 * tag to layout id.
 */
package cn.obvalia.servicer.taskcenter;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.servicer.taskcenter.databinding.ServicerProfileItemTaskCenterContentBindingImpl;
import cn.obvalia.servicer.taskcenter.databinding.TaskCenterBindingImpl;

/**
 * Maps the task centre's data-binding layouts to their binding classes; null for any other
 * layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Both the id and the tag must agree: a known layout id on a view with no tag or another tag
    // still gives null.
    final Object tag = view.getTag();
    if (layoutId == R.layout.servicer_profile_activity_task_center && "layout/servicer_profile_activity_task_center_0".equals(tag)) {
      return new TaskCenterBindingImpl(component, view);
    }
    if (layoutId == R.layout.servicer_profile_item_task_center_content && "layout/servicer_profile_item_task_center_content_0".equals(tag)) {
      return new ServicerProfileItemTaskCenterContentBindingImpl(component, view);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No binding here is built from several root views, so this path always returns null.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if ("layout/servicer_profile_activity_task_center_0".equals(tag)) {
      return R.layout.servicer_profile_activity_task_center;
    }
    // An unknown tag gives 0, which is never a valid resource id.
    return "layout/servicer_profile_item_task_center_content_0".equals(tag) ? R.layout.servicer_profile_item_task_center_content : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // No variable names are kept, so every id maps to null.
    return null;
  }
}
