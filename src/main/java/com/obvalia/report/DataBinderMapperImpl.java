/*
 * Translates between layout resource ids, the tag strings on the root views of those layouts, and
 * binding classes, for seven layouts. getDataBinder turns a layout id and an inflated root into a
 * binding, but only when the root's tag is the one paired with that id. getLayoutId runs the same
 * pairs the other way, from tag to id.
 */
package com.obvalia.report;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.report.databinding.ActivityIllegalityReportBindingImpl;
import com.obvalia.report.databinding.ActivityReportLessonByStudentBinding;
import com.obvalia.report.databinding.ActivityReportStudentBindingImpl;
import com.obvalia.report.databinding.ActivityReportStudentHistoryBindingImpl;
import com.obvalia.report.databinding.ViewItemReportStudentHistoryBindingImpl;
import com.obvalia.report.databinding.FragmentIllegalityReportBindingImpl;
import com.obvalia.report.databinding.ViewItemReportLessonIssueTypeBindingImpl;

/**
 * Maps this package's data-binding layouts to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Each tag is the string expected on the root view of one layout and ends in _0, the slot that
   * root takes in the bindings. Each must stay paired with the same layout id in both
   * getDataBinder and getLayoutId.
   */
  private static final String TAG_ACTIVITY_ILLEGALITY_REPORT = "layout/activity_illegality_report_0";
  private static final String TAG_FRAGMENT_ILLEGALITY_REPORT = "layout/fragment_illegality_report_0";
  private static final String TAG_REPORT_STUDENT = "layout/activity_report_student_0";
  private static final String TAG_ISSUE_TYPE = "layout/view_item_report_lesson_issue_type_0";
  private static final String TAG_STUDENT_HISTORY = "layout/com_obvalia_report__d_0";
  private static final String TAG_STUDENT_HISTORY_ITEM = "layout/com_obvalia_report__g_0";
  private static final String TAG_LESSON_BY_STUDENT = "layout/activity_report_lesson_by_student_0";

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Layouts outside these seven give null rather than an error. A new layout must be added here,
    // to a tag branch below and to getLayoutId.
    if (layoutId != R.layout.a && layoutId != R.layout.e && layoutId != R.layout.view_item_report_lesson_issue_type
        && layoutId != R.layout.activity_report_student && layoutId != R.layout.d && layoutId != R.layout.g
        && layoutId != R.layout.activity_report_lesson_by_student) {
      return null;
    }
    final Object tag = view.getTag();
    // A known layout whose root carries no tag cannot be checked against its pair, so it fails at
    // once.
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    // Both id and tag must match. R.layout.d with TAG_STUDENT_HISTORY builds
    // ActivityReportStudentHistoryBindingImpl, while R.layout.d with TAG_REPORT_STUDENT falls
    // through every branch to the IllegalArgumentException.
    if (layoutId == R.layout.a && TAG_ACTIVITY_ILLEGALITY_REPORT.equals(tag)) {
      return new ActivityIllegalityReportBindingImpl(component, view);
    }
    if (layoutId == R.layout.e && TAG_FRAGMENT_ILLEGALITY_REPORT.equals(tag)) {
      return new FragmentIllegalityReportBindingImpl(component, view);
    }
    if (layoutId == R.layout.view_item_report_lesson_issue_type && TAG_ISSUE_TYPE.equals(tag)) {
      return new ViewItemReportLessonIssueTypeBindingImpl(component, view);
    }
    if (layoutId == R.layout.activity_report_student && TAG_REPORT_STUDENT.equals(tag)) {
      return new ActivityReportStudentBindingImpl(component, view);
    }
    if (layoutId == R.layout.d && TAG_STUDENT_HISTORY.equals(tag)) {
      return new ActivityReportStudentHistoryBindingImpl(component, view);
    }
    if (layoutId == R.layout.g && TAG_STUDENT_HISTORY_ITEM.equals(tag)) {
      return new ViewItemReportStudentHistoryBindingImpl(component, view);
    }
    if (layoutId == R.layout.activity_report_lesson_by_student && TAG_LESSON_BY_STUDENT.equals(tag)) {
      // This layout has no Impl subclass; the binding class itself looks its views up by id.
      return new ActivityReportLessonByStudentBinding(component, view);
    }
    throw new IllegalArgumentException("The tag for this layout is invalid. Received: " + tag);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout here is bound from several root views, so every such request gets null.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (TAG_ACTIVITY_ILLEGALITY_REPORT.equals(tag)) {
      return R.layout.a;
    }
    if (TAG_REPORT_STUDENT.equals(tag)) {
      return R.layout.activity_report_student;
    }
    if (TAG_ISSUE_TYPE.equals(tag)) {
      return R.layout.view_item_report_lesson_issue_type;
    }
    if (TAG_STUDENT_HISTORY.equals(tag)) {
      return R.layout.d;
    }
    if (TAG_STUDENT_HISTORY_ITEM.equals(tag)) {
      return R.layout.g;
    }
    if (TAG_LESSON_BY_STUDENT.equals(tag)) {
      return R.layout.activity_report_lesson_by_student;
    }
    // Any other tag gets 0, and so does null, since equals on a constant string never matches
    // null.
    return TAG_FRAGMENT_ILLEGALITY_REPORT.equals(tag) ? R.layout.e : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // No variable ids are named, so every id gets null.
    return null;
  }
}
