package com.obvalia.report;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.report.databinding.ActivityIllegalityReportBindingImpl;
import com.obvalia.report.databinding.FragmentIllegalityReportBindingImpl;

/**
 * Maps this package's data-binding layouts to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final String TAG_ACTIVITY_ILLEGALITY_REPORT = "layout/activity_illegality_report_0";
  private static final String TAG_FRAGMENT_ILLEGALITY_REPORT = "layout/fragment_illegality_report_0";

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId != R.layout.a && layoutId != R.layout.e) {
      return null;
    }
    final Object tag = view.getTag();
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    if (layoutId == R.layout.a && TAG_ACTIVITY_ILLEGALITY_REPORT.equals(tag)) {
      return new ActivityIllegalityReportBindingImpl(component, view);
    }
    if (layoutId == R.layout.e && TAG_FRAGMENT_ILLEGALITY_REPORT.equals(tag)) {
      return new FragmentIllegalityReportBindingImpl(component, view);
    }
    throw new IllegalArgumentException("The tag for this layout is invalid. Received: " + tag);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (TAG_ACTIVITY_ILLEGALITY_REPORT.equals(tag)) {
      return R.layout.a;
    }
    return TAG_FRAGMENT_ILLEGALITY_REPORT.equals(tag) ? R.layout.e : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
