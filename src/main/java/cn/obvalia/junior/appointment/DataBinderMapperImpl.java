package cn.obvalia.junior.appointment;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.databinding.ActivityCancelFreetalkReasonBindingImpl;

/**
 * Maps this package's data-binding layouts to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final String TAG_CANCEL_FREETALK_REASON = "layout/activity_cancel_freetalk_reason_0";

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
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return TAG_CANCEL_FREETALK_REASON.equals(tag) ? R.layout.activity_cancel_freetalk_reason : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
