/*
 * Maps this module's layout resource ids and root-view tags to data-binding classes, so the data
 * binding library can bind these layouts. A layout id is first turned into a local constant from 1
 * to 33 through INTERNAL_LAYOUT_ID_LOOKUP. The switch in getDataBinder then checks the root view's
 * tag string and constructs the matching binding, throwing when the tag is missing or is not one
 * that the layout accepts. getLayoutId runs the reverse path, from a tag string back to a resource
 * id, through InnerLayoutIdLookup, and convertBrIdToString turns a small binding-variable id into
 * its name. The three lookup tables are filled in static initializers and only read afterwards,
 * and collectDependencies supplies the mappers of the modules this one depends on.
 */
package cn.obvalia.junior.afterclass;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.afterclass.databinding.ActivityLessonMaterialBindingImpl;
import cn.obvalia.junior.afterclass.databinding.ActivityMyCourseBindingImpl;
import cn.obvalia.junior.afterclass.databinding.ActivityOrdersBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassHeaderBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassHeaderGlobalBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassHeaderPadBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordGlobalBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordPadBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordSingaporeBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordSinologyBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordTrainingBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderGlobalBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderPadBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderSingaporeBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderSinologyBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderTrainingBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemUnitExamBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemViceCourseRecordBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemViceCourseRecordGlobalBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemViceCourseRecordPadBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemViceCourseRecordSingaporeBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemViceCourseRecordSinologyBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemViceCourseRecordTrainingBindingImpl;
import cn.obvalia.junior.afterclass.databinding.CustomerAfterClassItemAbsenceRecordBindingImpl;
import cn.obvalia.junior.afterclass.databinding.CustomerAfterClassItemOrderBindingImpl;
import cn.obvalia.junior.afterclass.databinding.CustomerAfterClassItemViceCourseRecordBindingImpl;
import cn.obvalia.junior.afterclass.databinding.FragmentCustomerOrdersBindingImpl;
import cn.obvalia.junior.afterclass.databinding.FragmentJuniorPadOrdersBindingImpl;
import cn.obvalia.junior.afterclass.databinding.JuniorAfterclassViewItemViceCourseRecordBindingImpl;
import cn.obvalia.junior.afterclass.databinding.JuniorDlgStudyDiaryShareBindingImpl;
import cn.obvalia.junior.afterclass.databinding.JuniorDlgStudyDiaryShareBindingLandImpl;
import cn.obvalia.junior.afterclass.databinding.ViewJuniorOrderFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local ids for the bound layouts of this module, numbered densely from 1 to 33. Each must be
   * unique and above zero, because getDataBinder reads 0 from INTERNAL_LAYOUT_ID_LOOKUP as "not a
   * layout of this module". Adding a layout takes four matching edits: a constant here, a put in
   * the static block, a case in the switch, and a tag entry in InnerLayoutIdLookup.
   */
  private static final int LAYOUT_ACTIVITYLESSONMATERIAL = 1;

  private static final int LAYOUT_ACTIVITYMYCOURSE = 2;

  private static final int LAYOUT_ACTIVITYORDERS = 3;

  private static final int LAYOUT_AFTERCLASSHEADER = 4;

  private static final int LAYOUT_AFTERCLASSHEADERGLOBAL = 5;

  private static final int LAYOUT_AFTERCLASSHEADERPAD = 6;

  private static final int LAYOUT_AFTERCLASSITEMABSENCERECORD = 7;

  private static final int LAYOUT_AFTERCLASSITEMABSENCERECORDGLOBAL = 8;

  private static final int LAYOUT_AFTERCLASSITEMABSENCERECORDPAD = 9;

  private static final int LAYOUT_AFTERCLASSITEMABSENCERECORDSINGAPORE = 10;

  private static final int LAYOUT_AFTERCLASSITEMABSENCERECORDSINOLOGY = 11;

  private static final int LAYOUT_AFTERCLASSITEMABSENCERECORDTRAINING = 12;

  private static final int LAYOUT_AFTERCLASSITEMORDER = 13;

  private static final int LAYOUT_AFTERCLASSITEMORDERGLOBAL = 14;

  private static final int LAYOUT_AFTERCLASSITEMORDERPAD = 15;

  private static final int LAYOUT_AFTERCLASSITEMORDERSINGAPORE = 16;

  private static final int LAYOUT_AFTERCLASSITEMORDERSINOLOGY = 17;

  private static final int LAYOUT_AFTERCLASSITEMORDERTRAINING = 18;

  private static final int LAYOUT_AFTERCLASSITEMUNITEXAM = 19;

  private static final int LAYOUT_AFTERCLASSITEMVICECOURSERECORD = 20;

  private static final int LAYOUT_AFTERCLASSITEMVICECOURSERECORDGLOBAL = 21;

  private static final int LAYOUT_AFTERCLASSITEMVICECOURSERECORDPAD = 22;

  private static final int LAYOUT_AFTERCLASSITEMVICECOURSERECORDSINGAPORE = 23;

  private static final int LAYOUT_AFTERCLASSITEMVICECOURSERECORDSINOLOGY = 24;

  private static final int LAYOUT_AFTERCLASSITEMVICECOURSERECORDTRAINING = 25;

  private static final int LAYOUT_CUSTOMERAFTERCLASSITEMABSENCERECORD = 26;

  private static final int LAYOUT_CUSTOMERAFTERCLASSITEMORDER = 27;

  private static final int LAYOUT_CUSTOMERAFTERCLASSITEMVICECOURSERECORD = 28;

  private static final int LAYOUT_FRAGMENTCUSTOMERORDERS = 29;

  private static final int LAYOUT_FRAGMENTJUNIORPADORDERS = 30;

  private static final int LAYOUT_JUNIORAFTERCLASSVIEWITEMVICECOURSERECORD = 31;

  /**
   * The study-diary share dialog has two resource variants (the default folder and a landscape
   * folder) but only one local id, because both share one R.layout id. The choice between its two
   * binding classes is made later, from the root tag.
   */
  private static final int LAYOUT_JUNIORDLGSTUDYDIARYSHARE = 32;

  private static final int LAYOUT_VIEWJUNIORORDERFRAGMENT = 33;

  /**
   * Resource-id to local-id table, sized for the 33 puts in the static block below. Translating to
   * the fixed constants 1..33 lets the switch in getDataBinder use constant case labels.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(33);

  static {
    // Pairs each R.layout id with its local constant. If a put is missing, getDataBinder returns
    // null for that layout even though a case exists for it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.activity_lesson_material, LAYOUT_ACTIVITYLESSONMATERIAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.activity_my_course, LAYOUT_ACTIVITYMYCOURSE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.activity_orders, LAYOUT_ACTIVITYORDERS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_header, LAYOUT_AFTERCLASSHEADER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_header_global, LAYOUT_AFTERCLASSHEADERGLOBAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_header_pad, LAYOUT_AFTERCLASSHEADERPAD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_item_absence_record, LAYOUT_AFTERCLASSITEMABSENCERECORD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_item_absence_record_global, LAYOUT_AFTERCLASSITEMABSENCERECORDGLOBAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_item_absence_record_pad, LAYOUT_AFTERCLASSITEMABSENCERECORDPAD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_item_absence_record_singapore, LAYOUT_AFTERCLASSITEMABSENCERECORDSINGAPORE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_item_absence_record_sinology, LAYOUT_AFTERCLASSITEMABSENCERECORDSINOLOGY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_item_absence_record_training, LAYOUT_AFTERCLASSITEMABSENCERECORDTRAINING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_item_order, LAYOUT_AFTERCLASSITEMORDER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_item_order_global, LAYOUT_AFTERCLASSITEMORDERGLOBAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_item_order_pad, LAYOUT_AFTERCLASSITEMORDERPAD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_item_order_singapore, LAYOUT_AFTERCLASSITEMORDERSINGAPORE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_item_order_sinology, LAYOUT_AFTERCLASSITEMORDERSINOLOGY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_item_order_training, LAYOUT_AFTERCLASSITEMORDERTRAINING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_item_unit_exam, LAYOUT_AFTERCLASSITEMUNITEXAM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_item_vice_course_record, LAYOUT_AFTERCLASSITEMVICECOURSERECORD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_item_vice_course_record_global, LAYOUT_AFTERCLASSITEMVICECOURSERECORDGLOBAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_item_vice_course_record_pad, LAYOUT_AFTERCLASSITEMVICECOURSERECORDPAD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_item_vice_course_record_singapore, LAYOUT_AFTERCLASSITEMVICECOURSERECORDSINGAPORE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_item_vice_course_record_sinology, LAYOUT_AFTERCLASSITEMVICECOURSERECORDSINOLOGY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.after_class_item_vice_course_record_training, LAYOUT_AFTERCLASSITEMVICECOURSERECORDTRAINING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.customer_after_class_item_absence_record, LAYOUT_CUSTOMERAFTERCLASSITEMABSENCERECORD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.customer_after_class_item_order, LAYOUT_CUSTOMERAFTERCLASSITEMORDER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.customer_after_class_item_vice_course_record, LAYOUT_CUSTOMERAFTERCLASSITEMVICECOURSERECORD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.fragment_customer_orders, LAYOUT_FRAGMENTCUSTOMERORDERS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.fragment_junior_pad_orders, LAYOUT_FRAGMENTJUNIORPADORDERS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.junior_afterclass_view_item_vice_course_record, LAYOUT_JUNIORAFTERCLASSVIEWITEMVICECOURSERECORD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.junior_dlg_study_diary_share, LAYOUT_JUNIORDLGSTUDYDIARYSHARE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(cn.obvalia.junior.afterclass.R.layout.view_junior_order_fragment, LAYOUT_VIEWJUNIORORDERFRAGMENT);
  }

  /**
   * Builds the binding for a single inflated root view. Ids unknown to this module translate to 0
   * and go straight to return null, without any tag check. For known ids the root tag must be the
   * string "layout/<name>_0", or for the share dialog also "layout-land/<name>_0". The tag selects
   * the binding class, which is constructed with the given component and view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a key it does not hold, such as a layout id from another
    // module.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // The constants start at 1, so a positive value marks an id found in the table.
    if(localizedLayoutId > 0) {
      // The tag is read only once the id is known to belong here, so views of other modules'
      // layouts can lack a tag without causing an error.
      final Object tag = view.getTag();
      // A known layout whose root has no tag cannot be matched to a variant. This fails at once
      // with a RuntimeException instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Worked path: R.layout.activity_orders maps to 3, so case LAYOUT_ACTIVITYORDERS runs. The
      // tag "layout/activity_orders_0" yields an ActivityOrdersBindingImpl, and any other non-null
      // tag throws IllegalArgumentException.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYLESSONMATERIAL: {
          // equals is called on the string literal, so a tag of any type can be passed; a
          // non-String tag compares unequal and reaches the throw below.
          if ("layout/activity_lesson_material_0".equals(tag)) {
            return new ActivityLessonMaterialBindingImpl(component, view);
          }
          // The message names the layout and includes the tag actually received, which shows which
          // inflated view hierarchy reached the wrong case.
          throw new IllegalArgumentException("The tag for activity_lesson_material is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMYCOURSE: {
          if ("layout/activity_my_course_0".equals(tag)) {
            return new ActivityMyCourseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_my_course is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYORDERS: {
          if ("layout/activity_orders_0".equals(tag)) {
            return new ActivityOrdersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_orders is invalid. Received: " + tag);
        }
        // The header has three layouts (base, global and pad). Each has its own local id, tag and
        // binding class, so the three never share a case.
        case  LAYOUT_AFTERCLASSHEADER: {
          if ("layout/after_class_header_0".equals(tag)) {
            return new AfterClassHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_header is invalid. Received: " + tag);
        }
        case  LAYOUT_AFTERCLASSHEADERGLOBAL: {
          if ("layout/after_class_header_global_0".equals(tag)) {
            return new AfterClassHeaderGlobalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_header_global is invalid. Received: " + tag);
        }
        case  LAYOUT_AFTERCLASSHEADERPAD: {
          if ("layout/after_class_header_pad_0".equals(tag)) {
            return new AfterClassHeaderPadBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_header_pad is invalid. Received: " + tag);
        }
        // The absence-record, order and vice-course-record item families each have six layouts: a
        // base one and five suffixed variants. Every variant is a separate resource with its own
        // case, and its tag must carry the same suffix.
        case  LAYOUT_AFTERCLASSITEMABSENCERECORD: {
          if ("layout/after_class_item_absence_record_0".equals(tag)) {
            return new AfterClassItemAbsenceRecordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_item_absence_record is invalid. Received: " + tag);
        }
        case  LAYOUT_AFTERCLASSITEMABSENCERECORDGLOBAL: {
          if ("layout/after_class_item_absence_record_global_0".equals(tag)) {
            return new AfterClassItemAbsenceRecordGlobalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_item_absence_record_global is invalid. Received: " + tag);
        }
        case  LAYOUT_AFTERCLASSITEMABSENCERECORDPAD: {
          if ("layout/after_class_item_absence_record_pad_0".equals(tag)) {
            return new AfterClassItemAbsenceRecordPadBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_item_absence_record_pad is invalid. Received: " + tag);
        }
        case  LAYOUT_AFTERCLASSITEMABSENCERECORDSINGAPORE: {
          if ("layout/after_class_item_absence_record_singapore_0".equals(tag)) {
            return new AfterClassItemAbsenceRecordSingaporeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_item_absence_record_singapore is invalid. Received: " + tag);
        }
        case  LAYOUT_AFTERCLASSITEMABSENCERECORDSINOLOGY: {
          if ("layout/after_class_item_absence_record_sinology_0".equals(tag)) {
            return new AfterClassItemAbsenceRecordSinologyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_item_absence_record_sinology is invalid. Received: " + tag);
        }
        case  LAYOUT_AFTERCLASSITEMABSENCERECORDTRAINING: {
          if ("layout/after_class_item_absence_record_training_0".equals(tag)) {
            return new AfterClassItemAbsenceRecordTrainingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_item_absence_record_training is invalid. Received: " + tag);
        }
        // Order item family. Each case accepts exactly one tag, formed from the layout name plus
        // "_0".
        case  LAYOUT_AFTERCLASSITEMORDER: {
          if ("layout/after_class_item_order_0".equals(tag)) {
            return new AfterClassItemOrderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_item_order is invalid. Received: " + tag);
        }
        case  LAYOUT_AFTERCLASSITEMORDERGLOBAL: {
          if ("layout/after_class_item_order_global_0".equals(tag)) {
            return new AfterClassItemOrderGlobalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_item_order_global is invalid. Received: " + tag);
        }
        case  LAYOUT_AFTERCLASSITEMORDERPAD: {
          if ("layout/after_class_item_order_pad_0".equals(tag)) {
            return new AfterClassItemOrderPadBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_item_order_pad is invalid. Received: " + tag);
        }
        case  LAYOUT_AFTERCLASSITEMORDERSINGAPORE: {
          if ("layout/after_class_item_order_singapore_0".equals(tag)) {
            return new AfterClassItemOrderSingaporeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_item_order_singapore is invalid. Received: " + tag);
        }
        case  LAYOUT_AFTERCLASSITEMORDERSINOLOGY: {
          if ("layout/after_class_item_order_sinology_0".equals(tag)) {
            return new AfterClassItemOrderSinologyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_item_order_sinology is invalid. Received: " + tag);
        }
        case  LAYOUT_AFTERCLASSITEMORDERTRAINING: {
          if ("layout/after_class_item_order_training_0".equals(tag)) {
            return new AfterClassItemOrderTrainingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_item_order_training is invalid. Received: " + tag);
        }
        // The unit-exam item has a single layout, with no suffixed variants.
        case  LAYOUT_AFTERCLASSITEMUNITEXAM: {
          if ("layout/after_class_item_unit_exam_0".equals(tag)) {
            return new AfterClassItemUnitExamBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_item_unit_exam is invalid. Received: " + tag);
        }
        // Vice-course-record item family. It follows the same one-tag-per-case rule as the order
        // family above.
        case  LAYOUT_AFTERCLASSITEMVICECOURSERECORD: {
          if ("layout/after_class_item_vice_course_record_0".equals(tag)) {
            return new AfterClassItemViceCourseRecordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_item_vice_course_record is invalid. Received: " + tag);
        }
        case  LAYOUT_AFTERCLASSITEMVICECOURSERECORDGLOBAL: {
          if ("layout/after_class_item_vice_course_record_global_0".equals(tag)) {
            return new AfterClassItemViceCourseRecordGlobalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_item_vice_course_record_global is invalid. Received: " + tag);
        }
        case  LAYOUT_AFTERCLASSITEMVICECOURSERECORDPAD: {
          if ("layout/after_class_item_vice_course_record_pad_0".equals(tag)) {
            return new AfterClassItemViceCourseRecordPadBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_item_vice_course_record_pad is invalid. Received: " + tag);
        }
        case  LAYOUT_AFTERCLASSITEMVICECOURSERECORDSINGAPORE: {
          if ("layout/after_class_item_vice_course_record_singapore_0".equals(tag)) {
            return new AfterClassItemViceCourseRecordSingaporeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_item_vice_course_record_singapore is invalid. Received: " + tag);
        }
        case  LAYOUT_AFTERCLASSITEMVICECOURSERECORDSINOLOGY: {
          if ("layout/after_class_item_vice_course_record_sinology_0".equals(tag)) {
            return new AfterClassItemViceCourseRecordSinologyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_item_vice_course_record_sinology is invalid. Received: " + tag);
        }
        case  LAYOUT_AFTERCLASSITEMVICECOURSERECORDTRAINING: {
          if ("layout/after_class_item_vice_course_record_training_0".equals(tag)) {
            return new AfterClassItemViceCourseRecordTrainingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for after_class_item_vice_course_record_training is invalid. Received: " + tag);
        }
        // The customer_ item layouts are resources distinct from the after_class_ items. They have
        // their own tags and binding classes and are not resolved as variants of them.
        case  LAYOUT_CUSTOMERAFTERCLASSITEMABSENCERECORD: {
          if ("layout/customer_after_class_item_absence_record_0".equals(tag)) {
            return new CustomerAfterClassItemAbsenceRecordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for customer_after_class_item_absence_record is invalid. Received: " + tag);
        }
        case  LAYOUT_CUSTOMERAFTERCLASSITEMORDER: {
          if ("layout/customer_after_class_item_order_0".equals(tag)) {
            return new CustomerAfterClassItemOrderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for customer_after_class_item_order is invalid. Received: " + tag);
        }
        case  LAYOUT_CUSTOMERAFTERCLASSITEMVICECOURSERECORD: {
          if ("layout/customer_after_class_item_vice_course_record_0".equals(tag)) {
            return new CustomerAfterClassItemViceCourseRecordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for customer_after_class_item_vice_course_record is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCUSTOMERORDERS: {
          if ("layout/fragment_customer_orders_0".equals(tag)) {
            return new FragmentCustomerOrdersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_customer_orders is invalid. Received: " + tag);
        }
        // The pad orders fragment is a separate layout with a single tag, not a variant chosen
        // from another layout's tags.
        case  LAYOUT_FRAGMENTJUNIORPADORDERS: {
          if ("layout/fragment_junior_pad_orders_0".equals(tag)) {
            return new FragmentJuniorPadOrdersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_junior_pad_orders is invalid. Received: " + tag);
        }
        case  LAYOUT_JUNIORAFTERCLASSVIEWITEMVICECOURSERECORD: {
          if ("layout/junior_afterclass_view_item_vice_course_record_0".equals(tag)) {
            return new JuniorAfterclassViewItemViceCourseRecordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for junior_afterclass_view_item_vice_course_record is invalid. Received: " + tag);
        }
        // Two tags are accepted in this case. "layout/…_0" builds
        // JuniorDlgStudyDiaryShareBindingImpl and "layout-land/…_0" builds
        // JuniorDlgStudyDiaryShareBindingLandImpl. Since both variants have the same R.layout id,
        // only the tag decides which class matches the inflated views.
        case  LAYOUT_JUNIORDLGSTUDYDIARYSHARE: {
          if ("layout/junior_dlg_study_diary_share_0".equals(tag)) {
            return new JuniorDlgStudyDiaryShareBindingImpl(component, view);
          }
          // The two tag strings differ, so the order of these two checks does not change the
          // result.
          if ("layout-land/junior_dlg_study_diary_share_0".equals(tag)) {
            return new JuniorDlgStudyDiaryShareBindingLandImpl(component, view);
          }
          // Reached only when the tag matches neither folder variant of the dialog.
          throw new IllegalArgumentException("The tag for junior_dlg_study_diary_share is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWJUNIORORDERFRAGMENT: {
          if ("layout/view_junior_order_fragment_0".equals(tag)) {
            return new ViewJuniorOrderFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_junior_order_fragment is invalid. Received: " + tag);
        }
      }
    }
    // Reached for layout ids that INTERNAL_LAYOUT_ID_LOOKUP does not hold. Null here means this
    // module has no binding for the id, which is different from the exceptions thrown for a known
    // id with a bad tag.
    return null;
  }

  /**
   * Overload for a layout bound through several root views. A null or empty array returns null
   * before any lookup, and only the first view's tag is inspected.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Same translation as in the single-view overload, with 0 meaning an unknown id.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read before the empty switch, so a known id whose first view has no tag still
      // throws.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed, so a known layout id passes the tag check and still ends at return
      // null. None of this module's layouts is built through the array form.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse of the switch: turns a root tag string back into its R.layout id, with 0 meaning
   * "unknown".
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same value a miss in the map produces below.
    if (tag == null) {
      return 0;
    }
    // Both share-dialog tags resolve to the same id. For example,
    // "layout-land/junior_dlg_study_diary_share_0" and "layout/junior_dlg_study_diary_share_0"
    // return the same R.layout value.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a null Integer would throw NullPointerException, so a miss is turned into 0
    // explicitly. For example, "layout/unknown_0" returns 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a binding-variable id into its name. Ids outside 0..3 return null, because
   * SparseArray.get returns null for absent keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns one mapper for each module whose layouts this module's bindings may need to resolve.
   * Each call creates new instances in a fixed order, and the capacity of 10 matches the ten adds.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(10);
    // The first entry is the data binding library's own base-adapters mapper; the following
    // entries belong to other modules of the program.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new cn.obvalia.picture.DataBinderMapperImpl());
    result.add(new com.alvevel.reading.DataBinderMapperImpl());
    result.add(new com.rendavel.rating.DataBinderMapperImpl());
    result.add(new com.obvalia.compose.DataBinderMapperImpl());
    result.add(new com.obvalia.course.DataBinderMapperImpl());
    result.add(new com.obvalia.talk.baselogic.DataBinderMapperImpl());
    result.add(new com.obvalia.talk.baseservice.DataBinderMapperImpl());
    result.add(new com.obvalia.talk.baseui.DataBinderMapperImpl());
    result.add(new com.obvalia.task_cache.DataBinderMapperImpl());
    return result;
  }

  /**
   * Binding-variable names used by the layouts of this module, keyed by small ids.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      // The ids run densely from 0, with the names in alphabetical order: _all, fragment, info,
      // presenter.
      sKeys.put(0, "_all");
      sKeys.put(1, "fragment");
      sKeys.put(2, "info");
      sKeys.put(3, "presenter");
    }
  }

  /**
   * Tag-to-layout table for getLayoutId. As a nested class it is initialized the first time
   * getLayoutId reads it, not when the outer class loads.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Initial capacity 34 equals the number of puts below, one more than the 33 layouts because
     * the share dialog has two tags.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(34);

    static {
      sKeys.put("layout/activity_lesson_material_0", cn.obvalia.junior.afterclass.R.layout.activity_lesson_material);
      sKeys.put("layout/activity_my_course_0", cn.obvalia.junior.afterclass.R.layout.activity_my_course);
      sKeys.put("layout/activity_orders_0", cn.obvalia.junior.afterclass.R.layout.activity_orders);
      sKeys.put("layout/after_class_header_0", cn.obvalia.junior.afterclass.R.layout.after_class_header);
      sKeys.put("layout/after_class_header_global_0", cn.obvalia.junior.afterclass.R.layout.after_class_header_global);
      sKeys.put("layout/after_class_header_pad_0", cn.obvalia.junior.afterclass.R.layout.after_class_header_pad);
      sKeys.put("layout/after_class_item_absence_record_0", cn.obvalia.junior.afterclass.R.layout.after_class_item_absence_record);
      sKeys.put("layout/after_class_item_absence_record_global_0", cn.obvalia.junior.afterclass.R.layout.after_class_item_absence_record_global);
      sKeys.put("layout/after_class_item_absence_record_pad_0", cn.obvalia.junior.afterclass.R.layout.after_class_item_absence_record_pad);
      sKeys.put("layout/after_class_item_absence_record_singapore_0", cn.obvalia.junior.afterclass.R.layout.after_class_item_absence_record_singapore);
      sKeys.put("layout/after_class_item_absence_record_sinology_0", cn.obvalia.junior.afterclass.R.layout.after_class_item_absence_record_sinology);
      sKeys.put("layout/after_class_item_absence_record_training_0", cn.obvalia.junior.afterclass.R.layout.after_class_item_absence_record_training);
      sKeys.put("layout/after_class_item_order_0", cn.obvalia.junior.afterclass.R.layout.after_class_item_order);
      sKeys.put("layout/after_class_item_order_global_0", cn.obvalia.junior.afterclass.R.layout.after_class_item_order_global);
      sKeys.put("layout/after_class_item_order_pad_0", cn.obvalia.junior.afterclass.R.layout.after_class_item_order_pad);
      sKeys.put("layout/after_class_item_order_singapore_0", cn.obvalia.junior.afterclass.R.layout.after_class_item_order_singapore);
      sKeys.put("layout/after_class_item_order_sinology_0", cn.obvalia.junior.afterclass.R.layout.after_class_item_order_sinology);
      sKeys.put("layout/after_class_item_order_training_0", cn.obvalia.junior.afterclass.R.layout.after_class_item_order_training);
      sKeys.put("layout/after_class_item_unit_exam_0", cn.obvalia.junior.afterclass.R.layout.after_class_item_unit_exam);
      sKeys.put("layout/after_class_item_vice_course_record_0", cn.obvalia.junior.afterclass.R.layout.after_class_item_vice_course_record);
      sKeys.put("layout/after_class_item_vice_course_record_global_0", cn.obvalia.junior.afterclass.R.layout.after_class_item_vice_course_record_global);
      sKeys.put("layout/after_class_item_vice_course_record_pad_0", cn.obvalia.junior.afterclass.R.layout.after_class_item_vice_course_record_pad);
      sKeys.put("layout/after_class_item_vice_course_record_singapore_0", cn.obvalia.junior.afterclass.R.layout.after_class_item_vice_course_record_singapore);
      sKeys.put("layout/after_class_item_vice_course_record_sinology_0", cn.obvalia.junior.afterclass.R.layout.after_class_item_vice_course_record_sinology);
      sKeys.put("layout/after_class_item_vice_course_record_training_0", cn.obvalia.junior.afterclass.R.layout.after_class_item_vice_course_record_training);
      sKeys.put("layout/customer_after_class_item_absence_record_0", cn.obvalia.junior.afterclass.R.layout.customer_after_class_item_absence_record);
      sKeys.put("layout/customer_after_class_item_order_0", cn.obvalia.junior.afterclass.R.layout.customer_after_class_item_order);
      sKeys.put("layout/customer_after_class_item_vice_course_record_0", cn.obvalia.junior.afterclass.R.layout.customer_after_class_item_vice_course_record);
      sKeys.put("layout/fragment_customer_orders_0", cn.obvalia.junior.afterclass.R.layout.fragment_customer_orders);
      sKeys.put("layout/fragment_junior_pad_orders_0", cn.obvalia.junior.afterclass.R.layout.fragment_junior_pad_orders);
      sKeys.put("layout/junior_afterclass_view_item_vice_course_record_0", cn.obvalia.junior.afterclass.R.layout.junior_afterclass_view_item_vice_course_record);
      sKeys.put("layout/junior_dlg_study_diary_share_0", cn.obvalia.junior.afterclass.R.layout.junior_dlg_study_diary_share);
      // Second key for the same layout id: the tag of the landscape variant, which getDataBinder
      // maps to the Land binding class.
      sKeys.put("layout-land/junior_dlg_study_diary_share_0", cn.obvalia.junior.afterclass.R.layout.junior_dlg_study_diary_share);
      sKeys.put("layout/view_junior_order_fragment_0", cn.obvalia.junior.afterclass.R.layout.view_junior_order_fragment);
    }
  }
}
