package cn.obvalia.junior.appointment;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.databinding.ActivityCancelFreetalkReasonBindingImpl;
import cn.obvalia.junior.appointment.databinding.ActivtiyBindStudyPlanSuccessBindingImpl;
import cn.obvalia.junior.appointment.databinding.FragmentBindStudyPlanSuccessBindingImpl;
import cn.obvalia.junior.appointment.databinding.ParentTeacherTimeItemBindingImpl;
import cn.obvalia.junior.appointment.databinding.ParentActivityStudyPlanBindingImpl;
import cn.obvalia.junior.appointment.databinding.ParentFragmentStudyPlanBindingImpl;
import cn.obvalia.junior.appointment.databinding.ParentStudyPlanBindingImpl;

/**
 * Maps this package's data-binding layouts to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final String TAG_CANCEL_FREETALK_REASON = "layout/activity_cancel_freetalk_reason_0";
  private static final String TAG_BIND_STUDY_PLAN_SUCCESS = "layout/cn_obvalia_junior_appointment__v_0";
  private static final String TAG_TEACHER_TIME_ITEM = "layout/cn_obvalia_junior_appointment__k0_0";
  private static final String TAG_BIND_STUDY_PLAN_SUCCESS_SCREEN = "layout/cn_obvalia_junior_appointment__e_0";
  private static final String TAG_STUDY_PLAN_SCREEN = "layout/cn_obvalia_junior_appointment__a0_0";
  private static final String TAG_STUDY_PLAN_LIST = "layout/parent_fragment_study_plan_0";
  private static final String TAG_STUDY_PLAN_ITEM = "layout/cn_obvalia_junior_appointment__d0_0";

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.activity_cancel_freetalk_reason) {
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      if (TAG_CANCEL_FREETALK_REASON.equals(tag)) {
        return new ActivityCancelFreetalkReasonBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for activity_cancel_freetalk_reason is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.v && TAG_BIND_STUDY_PLAN_SUCCESS.equals(view.getTag())) {
      return new FragmentBindStudyPlanSuccessBindingImpl(component, view);
    }
    if (layoutId == R.layout.e && TAG_BIND_STUDY_PLAN_SUCCESS_SCREEN.equals(view.getTag())) {
      return new ActivtiyBindStudyPlanSuccessBindingImpl(component, view);
    }
    if (layoutId == R.layout.k0 && TAG_TEACHER_TIME_ITEM.equals(view.getTag())) {
      return new ParentTeacherTimeItemBindingImpl(component, view);
    }
    if (layoutId == R.layout.a0 && TAG_STUDY_PLAN_SCREEN.equals(view.getTag())) {
      return new ParentActivityStudyPlanBindingImpl(component, view);
    }
    if (layoutId == R.layout.parent_fragment_study_plan && TAG_STUDY_PLAN_LIST.equals(view.getTag())) {
      return new ParentFragmentStudyPlanBindingImpl(component, view);
    }
    if (layoutId == R.layout.d0 && TAG_STUDY_PLAN_ITEM.equals(view.getTag())) {
      return new ParentStudyPlanBindingImpl(component, view);
    }
    if (layoutId == R.layout.f && "layout/cn_obvalia_junior_appointment__f_0".equals(view.getTag())) {
      return new cn.obvalia.junior.appointment.databinding.ActivtiyOfficialCourseSearchTeacherBindingImpl(component, view);
    }
    if (layoutId == R.layout.B && "layout/cn_obvalia_junior_appointment__b__0".equals(view.getTag())) {
      return new cn.obvalia.junior.appointment.databinding.FragmentOfficialCourseSearchTeacherBindingImpl(component, view);
    }
    if (layoutId == R.layout.n0 && "layout/cn_obvalia_junior_appointment__n0_0".equals(view.getTag())) {
      return new cn.obvalia.junior.appointment.databinding.ViewItemBindStudyPlanTimeBindingImpl(component, view);
    }
    if (layoutId == R.layout.o0 && "layout/cn_obvalia_junior_appointment__o0_0".equals(view.getTag())) {
      return new cn.obvalia.junior.appointment.databinding.ViewItemBindStudyPlanAddBindingImpl(component, view);
    }
    // BINDERS>
    if (layoutId == R.layout.c) {
      return new cn.obvalia.junior.appointment.databinding.ActivityCancelSingleClassReasonJuniorBindingImpl(component, view);
    }
    if (layoutId == R.layout.w) {
      return new cn.obvalia.junior.appointment.databinding.FragmentCancelSingleClassBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_guide_cancel_fixed_class) {
      return new cn.obvalia.junior.appointment.databinding.FragmentGuideCancelFixedClassBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_guide_cancel_single_class) {
      return new cn.obvalia.junior.appointment.databinding.FragmentGuideCancelSingleClassBindingImpl(component, view);
    }
    if (layoutId == R.layout.p0) {
      return new cn.obvalia.junior.appointment.databinding.ViewItemCancelReasonJuniorBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_cancel_single_class_reason_junior) {
      return new cn.obvalia.junior.appointment.databinding.FragmentCancelSingleClassReasonJuniorBindingImpl(component, view);
    }
    if (layoutId == R.layout.y) {
      return new cn.obvalia.junior.appointment.databinding.FragmentCancelViceCourseJuniorBindingImpl(component, view);
    }
    if (layoutId == R.layout.activity_cancel_single_class_reason_junior) {
      return new cn.obvalia.junior.appointment.databinding.ActivityCancelSingleClassReasonJuniorBindingImpl(component, view);
    }
    if (layoutId == R.layout.L) {
      return new cn.obvalia.junior.appointment.databinding.JuniorAppointmentActivityViceCourseJoinBindingImpl(component, view);
    }
    if (layoutId == R.layout.junior_appointment_fragment_vice_course_join) {
      return new cn.obvalia.junior.appointment.databinding.JuniorAppointmentFragmentViceCourseJoinBindingImpl(component, view);
    }
    if (layoutId == R.layout.W) {
      return new cn.obvalia.junior.appointment.databinding.JuniorAppointmentViewItemItemSelectDateBindingImpl(component, view);
    }
    if (layoutId == R.layout.Y) {
      return new cn.obvalia.junior.appointment.databinding.JuniorAppointmentViewItemSelectUnitBindingImpl(component, view);
    }
    if (layoutId == R.layout.X) {
      return new cn.obvalia.junior.appointment.databinding.JuniorAppointmentViewItemSelectDateBindingImpl(component, view);
    }
    if (layoutId == R.layout.V) {
      return new cn.obvalia.junior.appointment.databinding.JuniorAppointmentViewHeaderViceCourseJoinBindingImpl(component, view);
    }
    if (layoutId == R.layout.T) {
      return new cn.obvalia.junior.appointment.databinding.JuniorAppointmentViewFooterViceCourseJoinBindingImpl(component, view);
    }
    if (layoutId == R.layout.P) {
      return new cn.obvalia.junior.appointment.databinding.JuniorAppointmentTimePickerActivityBindingImpl(component, view);
    }
    if (layoutId == R.layout.Q) {
      return new cn.obvalia.junior.appointment.databinding.JuniorAppointmentTimePickerFragmentBindingImpl(component, view);
    }
    if (layoutId == R.layout.R) {
      return new cn.obvalia.junior.appointment.databinding.JuniorAppointmentTimePickerSliceBindingImpl(component, view);
    }
    if (layoutId == R.layout.d && "layout/cn_obvalia_junior_appointment__d_0".equals(view.getTag())) {
      return new cn.obvalia.junior.appointment.databinding.ActivityOfficialCourseSelectTeacherNewBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_official_course_select_teacher_new_out && "layout/fragment_official_course_select_teacher_new_out_0".equals(view.getTag())) {
      return new cn.obvalia.junior.appointment.databinding.FragmentOfficialCourseSelectTeacherNewOutBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_official_course_select_teacher_best && "layout/fragment_official_course_select_teacher_best_0".equals(view.getTag())) {
      return new cn.obvalia.junior.appointment.databinding.FragmentOfficialCourseSelectTeacherBestBindingImpl(component, view);
    }
    if (layoutId == R.layout.g && "layout/cn_obvalia_junior_appointment__g_0".equals(view.getTag())) {
      return new cn.obvalia.junior.appointment.databinding.AppointmentAppointmentHeaderTeacherFilterBindingImpl(component, view);
    }
    if (layoutId == R.layout.parent_activity_study_plan_edit && "layout/parent_activity_study_plan_edit_0".equals(view.getTag())) {
      return new cn.obvalia.junior.appointment.databinding.ParentActivityStudyPlanEditBindingImpl(component, view);
    }
    if (layoutId == R.layout.parent_fragment_study_plan_edit && "layout/parent_fragment_study_plan_edit_0".equals(view.getTag())) {
      return new cn.obvalia.junior.appointment.databinding.ParentFragmentStudyPlanEditBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_pad_appointment && "layout/fragment_pad_appointment_0".equals(view.getTag())) {
      return new cn.obvalia.junior.appointment.databinding.FragmentPadAppointmentBindingImpl(component, view);
    }
    if (layoutId == R.layout.item_pad_appointment_single && "layout/item_pad_appointment_single_0".equals(view.getTag())) {
      return new cn.obvalia.junior.appointment.databinding.ItemPadAppointmentSingleBindingImpl(component, view);
    }
    if (layoutId == R.layout.item_pad_appointment_header && "layout/item_pad_appointment_header_0".equals(view.getTag())) {
      return new cn.obvalia.junior.appointment.databinding.ItemPadAppointmentHeaderBindingImpl(component, view);
    }
    if (layoutId == R.layout.item_pad_appointment_get && "layout/item_pad_appointment_get_0".equals(view.getTag())) {
      return new cn.obvalia.junior.appointment.databinding.ItemPadAppointmentGetBindingImpl(component, view);
    }
    if (layoutId == R.layout.item_pad_appointment_trial && "layout/item_pad_appointment_trial_0".equals(view.getTag())) {
      return new cn.obvalia.junior.appointment.databinding.ItemPadAppointmentTrialBindingImpl(component, view);
    }
    // <BINDERS
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if ("layout/cn_obvalia_junior_appointment__f_0".equals(tag)) {
      return R.layout.f;
    }
    if ("layout/cn_obvalia_junior_appointment__b__0".equals(tag)) {
      return R.layout.B;
    }
    if ("layout/cn_obvalia_junior_appointment__n0_0".equals(tag)) {
      return R.layout.n0;
    }
    if ("layout/cn_obvalia_junior_appointment__o0_0".equals(tag)) {
      return R.layout.o0;
    }
    if ("layout/fragment_pad_appointment_0".equals(tag)) {
      return R.layout.fragment_pad_appointment;
    }
    if ("layout/item_pad_appointment_single_0".equals(tag)) {
      return R.layout.item_pad_appointment_single;
    }
    if ("layout/item_pad_appointment_header_0".equals(tag)) {
      return R.layout.item_pad_appointment_header;
    }
    if ("layout/item_pad_appointment_get_0".equals(tag)) {
      return R.layout.item_pad_appointment_get;
    }
    if ("layout/item_pad_appointment_trial_0".equals(tag)) {
      return R.layout.item_pad_appointment_trial;
    }
    // TAGS>
    if ("layout/cn_obvalia_junior_appointment__d_0".equals(tag)) {
      return R.layout.d;
    }
    if ("layout/fragment_official_course_select_teacher_new_out_0".equals(tag)) {
      return R.layout.fragment_official_course_select_teacher_new_out;
    }
    if ("layout/fragment_official_course_select_teacher_best_0".equals(tag)) {
      return R.layout.fragment_official_course_select_teacher_best;
    }
    if ("layout/cn_obvalia_junior_appointment__g_0".equals(tag)) {
      return R.layout.g;
    }
    if ("layout/cn_obvalia_junior_appointment__p__0".equals(tag)) {
      return R.layout.P;
    }
    if ("layout/cn_obvalia_junior_appointment__q__0".equals(tag)) {
      return R.layout.Q;
    }
    if ("layout/cn_obvalia_junior_appointment__r__0".equals(tag)) {
      return R.layout.R;
    }
    if ("layout/cn_obvalia_junior_appointment__c_0".equals(tag)) {
      return R.layout.c;
    }
    if ("layout/cn_obvalia_junior_appointment__w_0".equals(tag)) {
      return R.layout.w;
    }
    if ("layout/fragment_guide_cancel_fixed_class_0".equals(tag)) {
      return R.layout.fragment_guide_cancel_fixed_class;
    }
    if ("layout/fragment_guide_cancel_single_class_0".equals(tag)) {
      return R.layout.fragment_guide_cancel_single_class;
    }
    if ("layout/cn_obvalia_junior_appointment__p0_0".equals(tag)) {
      return R.layout.p0;
    }
    if ("layout/fragment_cancel_single_class_reason_junior_0".equals(tag)) {
      return R.layout.fragment_cancel_single_class_reason_junior;
    }
    if ("layout/cn_obvalia_junior_appointment__y_0".equals(tag)) {
      return R.layout.y;
    }
    if ("layout/activity_cancel_single_class_reason_junior_0".equals(tag)) {
      return R.layout.activity_cancel_single_class_reason_junior;
    }
    if ("layout/cn_obvalia_junior_appointment__l__0".equals(tag)) {
      return R.layout.L;
    }
    if ("layout/junior_appointment_fragment_vice_course_join_0".equals(tag)) {
      return R.layout.junior_appointment_fragment_vice_course_join;
    }
    if ("layout/cn_obvalia_junior_appointment__w__0".equals(tag)) {
      return R.layout.W;
    }
    if ("layout/cn_obvalia_junior_appointment__y__0".equals(tag)) {
      return R.layout.Y;
    }
    if ("layout/cn_obvalia_junior_appointment__x__0".equals(tag)) {
      return R.layout.X;
    }
    if ("layout/cn_obvalia_junior_appointment__v__0".equals(tag)) {
      return R.layout.V;
    }
    if ("layout/cn_obvalia_junior_appointment__t__0".equals(tag)) {
      return R.layout.T;
    }
    if ("layout/parent_activity_study_plan_edit_0".equals(tag)) {
      return R.layout.parent_activity_study_plan_edit;
    }
    if ("layout/parent_fragment_study_plan_edit_0".equals(tag)) {
      return R.layout.parent_fragment_study_plan_edit;
    }
    // <TAGS
    if (TAG_BIND_STUDY_PLAN_SUCCESS.equals(tag)) {
      return R.layout.v;
    }
    if (TAG_BIND_STUDY_PLAN_SUCCESS_SCREEN.equals(tag)) {
      return R.layout.e;
    }
    if (TAG_TEACHER_TIME_ITEM.equals(tag)) {
      return R.layout.k0;
    }
    if (TAG_STUDY_PLAN_SCREEN.equals(tag)) {
      return R.layout.a0;
    }
    if (TAG_STUDY_PLAN_LIST.equals(tag)) {
      return R.layout.parent_fragment_study_plan;
    }
    if (TAG_STUDY_PLAN_ITEM.equals(tag)) {
      return R.layout.d0;
    }
    return TAG_CANCEL_FREETALK_REASON.equals(tag) ? R.layout.activity_cancel_freetalk_reason : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
