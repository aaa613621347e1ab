package com.rendavel.classroom;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rendavel.classroom.databinding.ActivityOfficialCourseLevelSelectBinding;
import com.rendavel.classroom.databinding.FragmentSelectCoursePhotosBinding;
import com.rendavel.classroom.databinding.OnlineClassItemClassroomHelpBinding;
import com.rendavel.classroom.databinding.OnlineClassItemClassroomWarningBinding;

import java.util.ArrayList;
import java.util.List;

/** Maps the classroom module's bound layouts (help and warning rows, course level list, course-picture picker) to their binding classes. */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_HELP = 1;
  private static final int LAYOUT_WARNING = 2;
  private static final int LAYOUT_LEVEL_SELECT = 3;
  private static final int LAYOUT_SELECT_COURSE_PHOTOS = 4;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.online_class_item_classroom_help, LAYOUT_HELP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.online_class_item_classroom_warning, LAYOUT_WARNING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_official_course_level_select, LAYOUT_LEVEL_SELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.o, LAYOUT_SELECT_COURSE_PHOTOS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    switch (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId)) {
      case LAYOUT_HELP:
        return new OnlineClassItemClassroomHelpBinding(component, view);
      case LAYOUT_WARNING:
        return new OnlineClassItemClassroomWarningBinding(component, view);
      case LAYOUT_LEVEL_SELECT:
        return new ActivityOfficialCourseLevelSelectBinding(component, view);
      case LAYOUT_SELECT_COURSE_PHOTOS:
        return new FragmentSelectCoursePhotosBinding(component, view);
      default:
        return null;
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if ("layout/online_class_item_classroom_help_0".equals(tag)) {
      return R.layout.online_class_item_classroom_help;
    } else if ("layout/online_class_item_classroom_warning_0".equals(tag)) {
      return R.layout.online_class_item_classroom_warning;
    } else if ("layout/activity_official_course_level_select_0".equals(tag)) {
      return R.layout.activity_official_course_level_select;
    } else if ("layout/com_rendavel_classroom__o_0".equals(tag)) {
      return R.layout.o;
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
