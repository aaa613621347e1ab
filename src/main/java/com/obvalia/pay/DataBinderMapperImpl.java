package com.obvalia.pay;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.pay.databinding.FragmentMyCouponPlusBindingImpl;

/**
 * Maps this package's data-binding layouts to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final String TAG_MY_COUPON_PLUS = "layout/com_obvalia_pay__h_0";

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    final Object tag = view.getTag();
    if (layoutId == R.layout.h) {
      if (TAG_MY_COUPON_PLUS.equals(tag)) {
        return new FragmentMyCouponPlusBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for the coupon entry page is invalid. Received: " + tag);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (TAG_MY_COUPON_PLUS.equals(tag)) {
      return R.layout.h;
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
