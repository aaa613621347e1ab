/*
 * Turns a layout id and an inflated root view into the binding object for one of six topic
 * layouts, and turns a layout tag back into its id. getDataBinder first answers null for ids
 * outside the six. It then requires the view's tag to equal that layout's tag string before
 * building the binding. getLayoutId does the reverse lookup by tag string. Binding several root
 * views and naming BR ids are not supported and return null.
 */
package com.obvalia.topic;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.topic.databinding.ActivityTopicDetailBindingImpl;
import com.obvalia.topic.databinding.ActivityTopicListBindingImpl;
import com.obvalia.topic.databinding.ActivityTopicTeacherListBindingImpl;
import com.obvalia.topic.databinding.ViewItemTopicListBindingImpl;
import com.obvalia.topic.databinding.ViewHeaderTopicDetailBindingImpl;
import com.obvalia.topic.databinding.ViewItemTopicTeacherBindingImpl;

/**
 * Maps this package's data-binding layouts to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Each tag is the layout path plus "_0", the tag data binding puts on a layout's root view.
   * getDataBinder compares against these to confirm which layout the view came from.
   */
  private static final String TAG_ACTIVITY_TOPIC_LIST = "layout/activity_topic_list_0";
  private static final String TAG_VIEW_ITEM_TOPIC_LIST = "layout/view_item_topic_list_0";
  private static final String TAG_ACTIVITY_TOPIC_TEACHER_LIST = "layout/activity_topic_teacher_list_0";
  private static final String TAG_VIEW_ITEM_TOPIC_TEACHER = "layout/view_item_topic_teacher_0";
  private static final String TAG_ACTIVITY_TOPIC_DETAIL = "layout/activity_topic_detail_0";
  private static final String TAG_VIEW_HEADER_TOPIC_DETAIL = "layout/view_header_topic_detail_0";

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Ids of other layouts get null instead of an exception.
    if (layoutId != R.layout.activity_topic_list && layoutId != R.layout.view_item_topic_list
        && layoutId != R.layout.activity_topic_teacher_list && layoutId != R.layout.view_item_topic_teacher
        && layoutId != R.layout.activity_topic_detail && layoutId != R.layout.view_header_topic_detail) {
      return null;
    }
    final Object tag = view.getTag();
    // A known layout whose root has no tag cannot be matched, so it fails with an exception here.
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    if (layoutId == R.layout.activity_topic_list && TAG_ACTIVITY_TOPIC_LIST.equals(tag)) {
      return new ActivityTopicListBindingImpl(component, view);
    }
    if (layoutId == R.layout.view_item_topic_list && TAG_VIEW_ITEM_TOPIC_LIST.equals(tag)) {
      return new ViewItemTopicListBindingImpl(component, view);
    }
    if (layoutId == R.layout.activity_topic_teacher_list && TAG_ACTIVITY_TOPIC_TEACHER_LIST.equals(tag)) {
      return new ActivityTopicTeacherListBindingImpl(component, view);
    }
    if (layoutId == R.layout.view_item_topic_teacher && TAG_VIEW_ITEM_TOPIC_TEACHER.equals(tag)) {
      return new ViewItemTopicTeacherBindingImpl(component, view);
    }
    if (layoutId == R.layout.activity_topic_detail && TAG_ACTIVITY_TOPIC_DETAIL.equals(tag)) {
      return new ActivityTopicDetailBindingImpl(component, view);
    }
    if (layoutId == R.layout.view_header_topic_detail && TAG_VIEW_HEADER_TOPIC_DETAIL.equals(tag)) {
      return new ViewHeaderTopicDetailBindingImpl(component, view);
    }
    // Reached when the id is known but the tag names another layout. For example,
    // activity_topic_list's id with "layout/view_item_topic_list_0" as the tag ends here.
    throw new IllegalArgumentException("The tag for this layout is invalid. Received: " + tag);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Any call for a set of root views gets null.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (TAG_ACTIVITY_TOPIC_LIST.equals(tag)) {
      return R.layout.activity_topic_list;
    }
    if (TAG_ACTIVITY_TOPIC_TEACHER_LIST.equals(tag)) {
      return R.layout.activity_topic_teacher_list;
    }
    if (TAG_VIEW_ITEM_TOPIC_TEACHER.equals(tag)) {
      return R.layout.view_item_topic_teacher;
    }
    if (TAG_ACTIVITY_TOPIC_DETAIL.equals(tag)) {
      return R.layout.activity_topic_detail;
    }
    if (TAG_VIEW_HEADER_TOPIC_DETAIL.equals(tag)) {
      return R.layout.view_header_topic_detail;
    }
    // Any tag not among the six yields 0, including null. Calling equals on the constant accepts a
    // null tag without throwing.
    return TAG_VIEW_ITEM_TOPIC_LIST.equals(tag) ? R.layout.view_item_topic_list : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // No BR ids are named, so any id gives null.
    return null;
  }
}
