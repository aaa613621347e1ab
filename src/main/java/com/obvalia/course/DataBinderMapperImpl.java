/*
 * Turns a layout id plus its inflated root view into the matching binding object, and turns a root
 * tag back into a layout id. Thirteen layouts take a two-step path. INTERNAL_LAYOUT_ID_LOOKUP maps
 * the resource id to a small local constant, and a switch on that constant checks the root view's
 * tag before building the binding. The remaining layouts are tested one by one, comparing the id
 * and then the tag. getLayoutId runs the same pairs in reverse, and collectDependencies returns
 * the library's base-adapters mapper as its one dependency.
 */
package com.obvalia.course;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.course.databinding.ActivityCategoryDetailMultiClassBindingImpl;
import com.obvalia.course.databinding.ActivityClassCourseDetailBindingImpl;
import com.obvalia.course.databinding.ActivityCourseCategoryBindingImpl;
import com.obvalia.course.databinding.ActivityCourseCreateBindingImpl;
import com.obvalia.course.databinding.ActivityCourseDetailBindingImpl;
import com.obvalia.course.databinding.ActivityCreateCourseClassLessonTimeBindingImpl;
import com.obvalia.course.databinding.ActivityOfficialCourseDetailBindingImpl;
import com.obvalia.course.databinding.ActivityOfficialCourseFreeTrialBindingImpl;
import com.obvalia.course.databinding.ActivityOfficialCourseLevelSelectNewBindingImpl;
import com.obvalia.course.databinding.ActivityOfficialCourseUploadPhotoBindingImpl;
import com.obvalia.course.databinding.ActivitySelectCourseWareBindingImpl;
import com.obvalia.course.databinding.ActivitySingleClassDetailBindingImpl;
import com.obvalia.course.databinding.ActivitySubCategoryBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The course package's data-binding mapper: which binding each of its layouts makes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local keys run from 1 to 13, and 0 is never used. SparseIntArray.get returns 0 for a
   * missing key, and getDataBinder reads 0 as "not in the lookup".
   */
  private static final int LAYOUT_ACTIVITYCLASSCOURSEDETAILBINDING = 1;
  private static final int LAYOUT_ACTIVITYCOURSECATEGORYBINDING = 2;
  private static final int LAYOUT_ACTIVITYCOURSECREATEBINDING = 3;
  private static final int LAYOUT_ACTIVITYCOURSEDETAILBINDING = 4;
  private static final int LAYOUT_ACTIVITYCREATECOURSECLASSLESSONTIMEBINDING = 5;
  private static final int LAYOUT_ACTIVITYOFFICIALCOURSEDETAILBINDING = 6;
  private static final int LAYOUT_ACTIVITYOFFICIALCOURSEFREETRIALBINDING = 7;
  private static final int LAYOUT_ACTIVITYOFFICIALCOURSELEVELSELECTNEWBINDING = 8;
  private static final int LAYOUT_ACTIVITYOFFICIALCOURSEUPLOADPHOTOBINDING = 9;
  private static final int LAYOUT_ACTIVITYSELECTCOURSEWAREBINDING = 10;
  private static final int LAYOUT_ACTIVITYSINGLECLASSDETAILBINDING = 11;
  private static final int LAYOUT_ACTIVITYSUBCATEGORYBINDING = 12;
  private static final int LAYOUT_ACTIVITYCATEGORYDETAILMULTICLASSBINDING = 13;

  /**
   * Capacity 13, one slot for each put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  static {
    // Each put links a resource id to its local key. Here the activity_class_course_detail id maps
    // to 1, which selects the first case of the switch in getDataBinder.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_class_course_detail, LAYOUT_ACTIVITYCLASSCOURSEDETAILBINDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.e, LAYOUT_ACTIVITYCOURSECATEGORYBINDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.i, LAYOUT_ACTIVITYCOURSECREATEBINDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.j, LAYOUT_ACTIVITYCOURSEDETAILBINDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.r, LAYOUT_ACTIVITYCREATECOURSECLASSLESSONTIMEBINDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.w, LAYOUT_ACTIVITYOFFICIALCOURSEDETAILBINDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.x, LAYOUT_ACTIVITYOFFICIALCOURSEFREETRIALBINDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.y, LAYOUT_ACTIVITYOFFICIALCOURSELEVELSELECTNEWBINDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_official_course_upload_photo, LAYOUT_ACTIVITYOFFICIALCOURSEUPLOADPHOTOBINDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_select_course_ware, LAYOUT_ACTIVITYSELECTCOURSEWAREBINDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.F, LAYOUT_ACTIVITYSINGLECLASSDETAILBINDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.H, LAYOUT_ACTIVITYSUBCATEGORYBINDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_category_detail_multi_class, LAYOUT_ACTIVITYCATEGORYDETAILMULTICLASSBINDING);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id that is not in the lookup gives 0, skips the switch and falls through to the direct
    // checks below.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Every stored value is 1 to 13 and each case below returns or throws, so this block never
    // falls through to the code after it.
    if (localizedLayoutId > 0) {
      // The root's tag tells which layout was inflated. Without a tag no binding can be chosen, so
      // this path throws instead of returning null.
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_ACTIVITYCLASSCOURSEDETAILBINDING: {
          // Only the exact tag string is accepted. Any other tag means the view did not come from
          // this layout, and the exception message includes what was received.
          if ("layout/activity_class_course_detail_0".equals(tag)) {
            return new ActivityClassCourseDetailBindingImpl(component, view);
          }
          // A resource id that matches with the wrong tag is an error, not a miss. No other
          // mapping is tried.
          throw new IllegalArgumentException("The tag for activity_class_course_detail is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYCOURSECATEGORYBINDING: {
          if ("layout/activity_course_category_0".equals(tag)) {
            return new ActivityCourseCategoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_course_category is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYCOURSECREATEBINDING: {
          if ("layout/activity_course_create_0".equals(tag)) {
            return new ActivityCourseCreateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_course_create is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYCOURSEDETAILBINDING: {
          if ("layout/activity_course_detail_0".equals(tag)) {
            return new ActivityCourseDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_course_detail is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYCREATECOURSECLASSLESSONTIMEBINDING: {
          if ("layout/activity_create_course_class_lesson_time_0".equals(tag)) {
            return new ActivityCreateCourseClassLessonTimeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_create_course_class_lesson_time is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYOFFICIALCOURSEDETAILBINDING: {
          if ("layout/activity_official_course_detail_0".equals(tag)) {
            return new ActivityOfficialCourseDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_official_course_detail is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYOFFICIALCOURSEFREETRIALBINDING: {
          if ("layout/activity_official_course_free_trial_0".equals(tag)) {
            return new ActivityOfficialCourseFreeTrialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_official_course_free_trial is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYOFFICIALCOURSELEVELSELECTNEWBINDING: {
          if ("layout/activity_official_course_level_select_new_0".equals(tag)) {
            return new ActivityOfficialCourseLevelSelectNewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_official_course_level_select_new is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYOFFICIALCOURSEUPLOADPHOTOBINDING: {
          if ("layout/activity_official_course_upload_photo_0".equals(tag)) {
            return new ActivityOfficialCourseUploadPhotoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_official_course_upload_photo is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSELECTCOURSEWAREBINDING: {
          if ("layout/activity_select_course_ware_0".equals(tag)) {
            return new ActivitySelectCourseWareBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_select_course_ware is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSINGLECLASSDETAILBINDING: {
          if ("layout/activity_single_class_detail_0".equals(tag)) {
            return new ActivitySingleClassDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_single_class_detail is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSUBCATEGORYBINDING: {
          if ("layout/activity_sub_category_0".equals(tag)) {
            return new ActivitySubCategoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_sub_category is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYCATEGORYDETAILMULTICLASSBINDING: {
          if ("layout/activity_category_detail_multi_class_0".equals(tag)) {
            return new ActivityCategoryDetailMultiClassBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_category_detail_multi_class is invalid. Received: " + tag);
        }
      }
    }
    // The tag is read again for layouts outside the lookup. Here a null tag is not rejected up
    // front: it fails the equals test, and the IllegalArgumentException message shows "null".
    final Object tag = view.getTag();
    // Each block tests the resource id first, then the exact tag. An id that matches with a wrong
    // tag throws at once instead of going on to later blocks.
    if (layoutId == R.layout.a) {
      if ("layout/com_obvalia_course__a_0".equals(tag)) {
        return new com.obvalia.course.databinding.ActivityAllCourseBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for com_obvalia_course__a is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.l) {
      if ("layout/com_obvalia_course__l_0".equals(tag)) {
        return new com.obvalia.course.databinding.ActivityCourseListBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for com_obvalia_course__l is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.t) {
      if ("layout/com_obvalia_course__t_0".equals(tag)) {
        return new com.obvalia.course.databinding.ActivityLessonListBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for com_obvalia_course__t is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.p) {
      if ("layout/com_obvalia_course__p_0".equals(tag)) {
        return new com.obvalia.course.databinding.ActivityCourseSubCategoryMoreBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for com_obvalia_course__p is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.f) {
      if ("layout/com_obvalia_course__f_0".equals(tag)) {
        return new com.obvalia.course.databinding.ActivityCourseCategoryMoreBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for com_obvalia_course__f is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.s) {
      if ("layout/com_obvalia_course__s_0".equals(tag)) {
        return new com.obvalia.course.databinding.ActivityLessonGroupAllBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for com_obvalia_course__s is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.d) {
      if ("layout/com_obvalia_course__d_0".equals(tag)) {
        return new com.obvalia.course.databinding.ActivityClassCourseHistoryBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for com_obvalia_course__d is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.m) {
      if ("layout/com_obvalia_course__m_0".equals(tag)) {
        return new com.obvalia.course.databinding.ActivityCourseMyCreateBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for com_obvalia_course__m is invalid. Received: " + tag);
    }
    // more layouts (getDataBinder)
    if (layoutId == R.layout.course_fragment_my_purchased_course) {
      // Same pattern for a fragment layout: the id decides which binding, and the tag must match
      // exactly or this throws.
      if ("layout/course_fragment_my_purchased_course_0".equals(tag)) {
        return new com.obvalia.course.databinding.CourseFragmentMyPurchasedCourseBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for course_fragment_my_purchased_course is invalid. Received: " + tag);
    }
    // The last direct check. Every block above either returns or throws for its own id, so only
    // ids that none of them claimed reach the return below.
    if (layoutId == R.layout.K) {
      if ("layout/com_obvalia_course__k__0".equals(tag)) {
        return new com.obvalia.course.databinding.ItemOrderDeadlineBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for layout/com_obvalia_course__k__0 is invalid. Received: " + tag);
    }
    // A null result means this mapper has no binding for the id.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Returns null for every layout id, so no binding here is built from several root views.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // The directly tested layouts are matched first, in the same order as in getDataBinder. The 13
    // layouts of the switch path are found through InnerLayoutIdLookup at the end.
    if ("layout/com_obvalia_course__a_0".equals(tag)) {
      return R.layout.a;
    }
    if ("layout/com_obvalia_course__l_0".equals(tag)) {
      return R.layout.l;
    }
    if ("layout/com_obvalia_course__t_0".equals(tag)) {
      return R.layout.t;
    }
    if ("layout/com_obvalia_course__p_0".equals(tag)) {
      return R.layout.p;
    }
    if ("layout/com_obvalia_course__f_0".equals(tag)) {
      return R.layout.f;
    }
    if ("layout/com_obvalia_course__s_0".equals(tag)) {
      return R.layout.s;
    }
    if ("layout/com_obvalia_course__d_0".equals(tag)) {
      return R.layout.d;
    }
    if ("layout/com_obvalia_course__m_0".equals(tag)) {
      return R.layout.m;
    }
    // more layouts (getLayoutId)
    if ("layout/course_fragment_my_purchased_course_0".equals(tag)) {
      return R.layout.course_fragment_my_purchased_course;
    }
    // A null tag matches none of the strings above and returns 0, the same value used for an
    // unknown tag.
    if (tag == null) {
      return 0;
    }
    // A missing key yields null, which is turned into 0 before unboxing, so an unknown tag gives 0
    // instead of a NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // No binding-resource names are provided. The result is null for every id.
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Sized for its single entry.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * A nested holder: its map is built the first time getLayoutId reaches the fallback, not when
   * the outer class loads.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      // Holds the same 13 layouts as INTERNAL_LAYOUT_ID_LOOKUP, keyed by tag string. A tag that
      // getDataBinder accepts for a resource id maps back to that same id here.
      sKeys.put("layout/activity_class_course_detail_0", R.layout.activity_class_course_detail);
      sKeys.put("layout/activity_course_category_0", R.layout.e);
      sKeys.put("layout/activity_course_create_0", R.layout.i);
      sKeys.put("layout/activity_course_detail_0", R.layout.j);
      sKeys.put("layout/activity_create_course_class_lesson_time_0", R.layout.r);
      sKeys.put("layout/activity_official_course_detail_0", R.layout.w);
      sKeys.put("layout/activity_official_course_free_trial_0", R.layout.x);
      sKeys.put("layout/activity_official_course_level_select_new_0", R.layout.y);
      sKeys.put("layout/activity_official_course_upload_photo_0", R.layout.activity_official_course_upload_photo);
      sKeys.put("layout/activity_select_course_ware_0", R.layout.activity_select_course_ware);
      sKeys.put("layout/activity_single_class_detail_0", R.layout.F);
      sKeys.put("layout/activity_sub_category_0", R.layout.H);
      sKeys.put("layout/activity_category_detail_multi_class_0", R.layout.activity_category_detail_multi_class);
    }
  }
}
