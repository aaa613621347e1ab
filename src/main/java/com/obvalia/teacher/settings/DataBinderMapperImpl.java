/*
 * Maps layout resource ids to generated binding classes for the settings screens, and maps tags
 * back to layout ids. getDataBinder first turns a layout id into a small local code through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag against the exact expected tag
 * string before it builds the binding. getLayoutId does the reverse, from tag to layout id,
 * through InnerLayoutIdLookup. Both tables and the switch cases must be kept in step: a layout
 * added to one but not the others either returns null or throws. collectDependencies hands out
 * fresh mappers from seven other packages.
 */
package com.obvalia.teacher.settings;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.teacher.settings.databinding.ActivityAcInputPhoneNumberBindingImpl;
import com.obvalia.teacher.settings.databinding.ActivityAcModifyGenderBindingImpl;
import com.obvalia.teacher.settings.databinding.ActivityAcModifyRecordingBindingImpl;
import com.obvalia.teacher.settings.databinding.ActivityAcModifySignBindingImpl;
import com.obvalia.teacher.settings.databinding.ActivityCheckVertifycodeBindingImpl;
import com.obvalia.teacher.settings.databinding.ActivityModifyCertificationBindingImpl;
import com.obvalia.teacher.settings.databinding.ActivityModifyCountryBindingImpl;
import com.obvalia.teacher.settings.databinding.ActivityModifyReceiveModeBindingImpl;
import com.obvalia.teacher.settings.databinding.ActivityModifyServicerTagsBindingImpl;
import com.obvalia.teacher.settings.databinding.ActivityVideoIntroductionEditBindingImpl;
import com.obvalia.teacher.settings.databinding.ActivtiyModifyPasswordBindingImpl;
import com.obvalia.teacher.settings.databinding.CustomerSettingActivityModifyCustomerTagsBindingImpl;
import com.obvalia.teacher.settings.databinding.CustomerSettingActivityStudentAccountInfoBindingImpl;
import com.obvalia.teacher.settings.databinding.TeacherSettingsActivityAccountInfoServicerBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes run from 1 to 14 and start above zero because SparseIntArray.get returns 0 for a
   * missing key, so 0 can mean "not listed here" in getDataBinder.
   */
  private static final int LAYOUT_ACTIVITYACINPUTPHONENUMBER = 1;

  private static final int LAYOUT_ACTIVITYACMODIFYGENDER = 2;

  private static final int LAYOUT_ACTIVITYACMODIFYRECORDING = 3;

  private static final int LAYOUT_ACTIVITYACMODIFYSIGN = 4;

  private static final int LAYOUT_ACTIVITYCHECKVERTIFYCODE = 5;

  private static final int LAYOUT_ACTIVITYMODIFYCERTIFICATION = 6;

  private static final int LAYOUT_ACTIVITYMODIFYCOUNTRY = 7;

  private static final int LAYOUT_ACTIVITYMODIFYRECEIVEMODE = 8;

  private static final int LAYOUT_ACTIVITYMODIFYSERVICERTAGS = 9;

  private static final int LAYOUT_ACTIVITYVIDEOINTRODUCTIONEDIT = 10;

  private static final int LAYOUT_ACTIVTIYMODIFYPASSWORD = 11;

  private static final int LAYOUT_CUSTOMERSETTINGACTIVITYMODIFYCUSTOMERTAGS = 12;

  private static final int LAYOUT_CUSTOMERSETTINGACTIVITYSTUDENTACCOUNTINFO = 13;

  private static final int LAYOUT_TEACHERSETTINGSACTIVITYACCOUNTINFOSERVICER = 14;

  /**
   * Keyed by layout resource id and valued by the local codes above; sized for the 14 entries the
   * static block puts in.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(14);

  static {
    // Some resource fields have short names such as R.layout.a; each entry's code still pairs that
    // field with the tag checked in the matching switch case, for example code 1 with the
    // activity_ac_input_phone_number tag.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.a, LAYOUT_ACTIVITYACINPUTPHONENUMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_ac_modify_gender, LAYOUT_ACTIVITYACMODIFYGENDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_ac_modify_recording, LAYOUT_ACTIVITYACMODIFYRECORDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.d, LAYOUT_ACTIVITYACMODIFYSIGN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.e, LAYOUT_ACTIVITYCHECKVERTIFYCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_modify_certification, LAYOUT_ACTIVITYMODIFYCERTIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.g, LAYOUT_ACTIVITYMODIFYCOUNTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.h, LAYOUT_ACTIVITYMODIFYRECEIVEMODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_modify_servicer_tags, LAYOUT_ACTIVITYMODIFYSERVICERTAGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_introduction_edit, LAYOUT_ACTIVITYVIDEOINTRODUCTIONEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activtiy_modify_password, LAYOUT_ACTIVTIYMODIFYPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.l, LAYOUT_CUSTOMERSETTINGACTIVITYMODIFYCUSTOMERTAGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.customer_setting_activity_student_account_info, LAYOUT_CUSTOMERSETTINGACTIVITYSTUDENTACCOUNTINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.o, LAYOUT_TEACHERSETTINGSACTIVITYACCOUNTINFOSERVICER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id that is not in the table yields 0, which skips the switch and returns null, so
    // this mapper reports no binding for any layout it does not list.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag on the root view decides the match; a view without a tag fails with
      // RuntimeException rather than returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the tag "layout/<name>_0"; any other tag, even one belonging to a
      // different layout in this table, throws IllegalArgumentException naming the received tag.
      // Example: layoutId R.layout.activity_modify_certification gives code 6, and a root tag of
      // "layout/activity_modify_certification_0" builds ActivityModifyCertificationBindingImpl.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYACINPUTPHONENUMBER: {
          if ("layout/activity_ac_input_phone_number_0".equals(tag)) {
            return new ActivityAcInputPhoneNumberBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ac_input_phone_number is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYACMODIFYGENDER: {
          if ("layout/activity_ac_modify_gender_0".equals(tag)) {
            return new ActivityAcModifyGenderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ac_modify_gender is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYACMODIFYRECORDING: {
          if ("layout/activity_ac_modify_recording_0".equals(tag)) {
            return new ActivityAcModifyRecordingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ac_modify_recording is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYACMODIFYSIGN: {
          if ("layout/activity_ac_modify_sign_0".equals(tag)) {
            return new ActivityAcModifySignBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ac_modify_sign is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHECKVERTIFYCODE: {
          if ("layout/activity_check_vertifycode_0".equals(tag)) {
            return new ActivityCheckVertifycodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_check_vertifycode is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMODIFYCERTIFICATION: {
          if ("layout/activity_modify_certification_0".equals(tag)) {
            return new ActivityModifyCertificationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_modify_certification is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMODIFYCOUNTRY: {
          if ("layout/activity_modify_country_0".equals(tag)) {
            return new ActivityModifyCountryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_modify_country is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMODIFYRECEIVEMODE: {
          if ("layout/activity_modify_receive_mode_0".equals(tag)) {
            return new ActivityModifyReceiveModeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_modify_receive_mode is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMODIFYSERVICERTAGS: {
          if ("layout/activity_modify_servicer_tags_0".equals(tag)) {
            return new ActivityModifyServicerTagsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_modify_servicer_tags is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIDEOINTRODUCTIONEDIT: {
          if ("layout/activity_video_introduction_edit_0".equals(tag)) {
            return new ActivityVideoIntroductionEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_video_introduction_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVTIYMODIFYPASSWORD: {
          if ("layout/activtiy_modify_password_0".equals(tag)) {
            return new ActivtiyModifyPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activtiy_modify_password is invalid. Received: " + tag);
        }
        case  LAYOUT_CUSTOMERSETTINGACTIVITYMODIFYCUSTOMERTAGS: {
          if ("layout/customer_setting_activity_modify_customer_tags_0".equals(tag)) {
            return new CustomerSettingActivityModifyCustomerTagsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for customer_setting_activity_modify_customer_tags is invalid. Received: " + tag);
        }
        case  LAYOUT_CUSTOMERSETTINGACTIVITYSTUDENTACCOUNTINFO: {
          if ("layout/customer_setting_activity_student_account_info_0".equals(tag)) {
            return new CustomerSettingActivityStudentAccountInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for customer_setting_activity_student_account_info is invalid. Received: " + tag);
        }
        case  LAYOUT_TEACHERSETTINGSACTIVITYACCOUNTINFOSERVICER: {
          if ("layout/teacher_settings_activity_account_info_servicer_0".equals(tag)) {
            return new TeacherSettingsActivityAccountInfoServicerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for teacher_settings_activity_account_info_servicer is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is unknown; every known code returns or throws inside its
    // case.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout here has a case, so after the tag check this overload returns null for every
      // known layout; only a missing tag on the first view changes the outcome, by throwing.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0. Example: "layout/activity_modify_gender_0" returns
    // R.layout.activity_modify_gender, while "layout/activity_modify_gender_1" returns 0.
    if (tag == null) {
      return 0;
    }
    // Checked for null before unboxing, since HashMap.get returns null for a missing key and
    // unboxing that null would throw NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids outside 0 to 3, and that null is passed straight back
    // to the caller.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 7 matches the seven mappers added below; each call builds new instances rather than
    // reusing earlier ones.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(7);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new cn.obvalia.picture.DataBinderMapperImpl());
    result.add(new com.rendavel.profile.DataBinderMapperImpl());
    result.add(new com.obvalia.compose.DataBinderMapperImpl());
    result.add(new com.obvalia.picker.DataBinderMapperImpl());
    result.add(new com.obvalia.talk.baselogic.DataBinderMapperImpl());
    result.add(new com.obvalia.teacher.login.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class: its table is filled on first access to sKeys, not when DataBinderMapperImpl
   * itself is loaded.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      // BR id 0 maps to "_all"; ids 1 to 3 name fragment, info and presenter.
      sKeys.put(0, "_all");
      sKeys.put(1, "fragment");
      sKeys.put(2, "info");
      sKeys.put(3, "presenter");
    }
  }

  /**
   * Reverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by the same tag strings the switch compares, and
   * loaded on first use like InnerBrLookup.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(14);

    static {
      // Each tag here must equal the string its layout's case in getDataBinder accepts, or
      // getLayoutId and getDataBinder will disagree about the same view.
      sKeys.put("layout/activity_ac_input_phone_number_0", R.layout.a);
      sKeys.put("layout/activity_ac_modify_gender_0", R.layout.activity_ac_modify_gender);
      sKeys.put("layout/activity_ac_modify_recording_0", R.layout.activity_ac_modify_recording);
      sKeys.put("layout/activity_ac_modify_sign_0", R.layout.d);
      sKeys.put("layout/activity_check_vertifycode_0", R.layout.e);
      sKeys.put("layout/activity_modify_certification_0", R.layout.activity_modify_certification);
      sKeys.put("layout/activity_modify_country_0", R.layout.g);
      sKeys.put("layout/activity_modify_receive_mode_0", R.layout.h);
      sKeys.put("layout/activity_modify_servicer_tags_0", R.layout.activity_modify_servicer_tags);
      sKeys.put("layout/activity_video_introduction_edit_0", R.layout.activity_video_introduction_edit);
      sKeys.put("layout/activtiy_modify_password_0", R.layout.activtiy_modify_password);
      sKeys.put("layout/customer_setting_activity_modify_customer_tags_0", R.layout.l);
      sKeys.put("layout/customer_setting_activity_student_account_info_0", R.layout.customer_setting_activity_student_account_info);
      sKeys.put("layout/teacher_settings_activity_account_info_servicer_0", R.layout.o);
    }
  }
}
