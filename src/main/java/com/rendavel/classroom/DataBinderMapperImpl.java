/*
 * Turns a layout resource id, or the tag on a bound root view, into that layout's binding class
 * for the data binding library's lookups. The static block fills a SparseIntArray that maps each
 * layout resource to a small private id. getDataBinder switches on that id to build the binding
 * around the inflated view, and getLayoutId maps a root tag string back to the resource.
 * collectDependencies names the base adapters mapper as one further mapper.
 */
package com.rendavel.classroom;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rendavel.classroom.databinding.ActivityOfficialCourseLevelSelectBinding;
import com.rendavel.classroom.databinding.FragmentSelectCoursePhotosBinding;
import com.rendavel.classroom.databinding.OnlineClassRoomUserViewTTBinding;
import com.rendavel.classroom.databinding.OnlineClassRoomUserViewTSBinding;
import com.rendavel.classroom.databinding.OnlineClassRoomUserViewSTBinding;
import com.rendavel.classroom.databinding.OnlineClassRoomUserViewSSBinding;
import com.rendavel.classroom.databinding.OnlineClassItemClassroomHelpBinding;
import com.rendavel.classroom.databinding.OnlineClassItemClassroomWarningBinding;

import java.util.ArrayList;
import java.util.List;

/** Maps the classroom module's bound layouts (help and warning rows, course level list, course-picture picker, classroom user tiles) to their binding classes. */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Private ids for the switch in getDataBinder. They must be distinct and non-zero, because zero
   * is what the lookup yields for an unknown layout.
   */
  private static final int LAYOUT_HELP = 1;
  private static final int LAYOUT_WARNING = 2;
  private static final int LAYOUT_LEVEL_SELECT = 3;
  private static final int LAYOUT_SELECT_COURSE_PHOTOS = 4;
  /**
   * The four user-tile ids run from 8 down to 5, against their declaration order. Each is tied to
   * its layout only through the puts in the static block and the cases in the switch, so those
   * must change together.
   */
  private static final int LAYOUT_USER_VIEW_TT = 8;
  private static final int LAYOUT_USER_VIEW_TS = 7;
  private static final int LAYOUT_USER_VIEW_ST = 6;
  private static final int LAYOUT_USER_VIEW_SS = 5;

  /**
   * Sized for the eight layouts put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    // Each put pairs a layout resource with its private id. A layout left out here makes
    // getDataBinder return null for it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.online_class_item_classroom_help, LAYOUT_HELP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.online_class_item_classroom_warning, LAYOUT_WARNING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_official_course_level_select, LAYOUT_LEVEL_SELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.o, LAYOUT_SELECT_COURSE_PHOTOS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.G, LAYOUT_USER_VIEW_TT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.F, LAYOUT_USER_VIEW_TS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.E, LAYOUT_USER_VIEW_ST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.D, LAYOUT_USER_VIEW_SS);
  }

  /**
   * Builds the binding for a single inflated root view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get answers 0 for a missing key, and no case is 0, so an unknown layoutId
    // falls to default. A layout from another module, for example, yields null here.
    switch (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId)) {
      case LAYOUT_HELP:
        return new OnlineClassItemClassroomHelpBinding(component, view);
      case LAYOUT_WARNING:
        return new OnlineClassItemClassroomWarningBinding(component, view);
      case LAYOUT_LEVEL_SELECT:
        return new ActivityOfficialCourseLevelSelectBinding(component, view);
      case LAYOUT_SELECT_COURSE_PHOTOS:
        return new FragmentSelectCoursePhotosBinding(component, view);
      case LAYOUT_USER_VIEW_TT:
        return new OnlineClassRoomUserViewTTBinding(component, view);
      case LAYOUT_USER_VIEW_TS:
        return new OnlineClassRoomUserViewTSBinding(component, view);
      case LAYOUT_USER_VIEW_ST:
        return new OnlineClassRoomUserViewSTBinding(component, view);
      case LAYOUT_USER_VIEW_SS:
        return new OnlineClassRoomUserViewSSBinding(component, view);
      default:
        return null;
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Always null, so a lookup that passes several root views finds no binding in this mapper.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Compares the tag that data binding puts on a bound layout's root, "layout/<name>_0", against
    // each known layout in turn. The first equal string wins.
    if ("layout/online_class_item_classroom_help_0".equals(tag)) {
      return R.layout.online_class_item_classroom_help;
    } else if ("layout/online_class_item_classroom_warning_0".equals(tag)) {
      return R.layout.online_class_item_classroom_warning;
    } else if ("layout/activity_official_course_level_select_0".equals(tag)) {
      return R.layout.activity_official_course_level_select;
    } else if ("layout/com_rendavel_classroom__o_0".equals(tag)) {
      return R.layout.o;
    } else if ("layout/com_rendavel_classroom__g__0".equals(tag)) {
      return R.layout.G;
    } else if ("layout/com_rendavel_classroom__f__0".equals(tag)) {
      return R.layout.F;
    } else if ("layout/com_rendavel_classroom__e__0".equals(tag)) {
      return R.layout.E;
    } else if ("layout/com_rendavel_classroom__d__0".equals(tag)) {
      return R.layout.D;
    }
    // 0 is not a valid resource id, so callers read it as no match.
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // No binding variable names are kept here, so every id maps to null.
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1, for the single mapper added next.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The library's own mapper covers the base adapters' bindings, which lets them resolve
    // alongside this module's layouts.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
