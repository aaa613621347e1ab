/*
 * Turns an inflated layout into its binding object in two steps. First the layout id picks a
 * branch, then the root view's tag must equal the string for that layout, or an
 * IllegalArgumentException names the tag received. getLayoutId runs the same table backwards, from
 * tag to layout id. A layout id or tag in neither chain yields null or 0. The array form and
 * convertBrIdToString always return null, so no multi-root layouts or variable names are served
 * here.
 */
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
  /**
   * Shared by getDataBinder and getLayoutId so both sides of the mapping use the same string.
   */
  private static final String TAG_MY_COUPON_PLUS = "layout/com_obvalia_pay__h_0";

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // The tag is read once and compared with equals, so a null tag fails every check and throws
    // for any layout id listed here.
    final Object tag = view.getTag();
    // Each branch either returns a binding or throws; once the id matches, control never falls
    // through to the next layout.
    if (layoutId == R.layout.h) {
      // TAG_MY_COUPON_PLUS is the only tag kept in a constant. The other tags are inline literals
      // and must match their copies in getLayoutId by hand.
      if (TAG_MY_COUPON_PLUS.equals(tag)) {
        return new FragmentMyCouponPlusBindingImpl(component, view);
      }
      // Reached when the id matches but the tag differs, including a null tag; the message shows
      // the tag that was found.
      throw new IllegalArgumentException("The tag for the coupon entry page is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.g) {
      if ("layout/com_obvalia_pay__g_0".equals(tag)) {
        return new com.obvalia.pay.databinding.FragmentMyCouponBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for com_obvalia_pay__g is invalid. Received: " + tag);
    }
    // The order of the checks does not matter, since each layout id appears only once in this
    // chain.
    if (layoutId == R.layout.pay_view_coupon_available_fragment) {
      if ("layout/pay_view_coupon_available_fragment_0".equals(tag)) {
        return new com.obvalia.pay.databinding.PayViewCouponAvailableFragmentBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for pay_view_coupon_available_fragment is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.o) {
      if ("layout/com_obvalia_pay__o_0".equals(tag)) {
        return new com.obvalia.pay.databinding.PayViewCouponOverdueFragmentBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for com_obvalia_pay__o is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.p) {
      if ("layout/com_obvalia_pay__p_0".equals(tag)) {
        return new com.obvalia.pay.databinding.PayViewCouponUesdFragmentBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for com_obvalia_pay__p is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.activity_select_coupon) {
      if ("layout/activity_select_coupon_0".equals(tag)) {
        return new com.obvalia.pay.databinding.ActivitySelectCouponBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for activity_select_coupon is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.c) {
      if ("layout/com_obvalia_pay__c_0".equals(tag)) {
        return new com.obvalia.pay.databinding.SelectCouponListBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for com_obvalia_pay__c is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.activity_my_coupon) {
      if ("layout/activity_my_coupon_0".equals(tag)) {
        return new com.obvalia.pay.databinding.ActivityMyCouponBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for activity_my_coupon is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.fragment_course_coupon) {
      if ("layout/fragment_course_coupon_0".equals(tag)) {
        return new com.obvalia.pay.databinding.FragmentCourseCouponBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for fragment_course_coupon is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.d) {
      if ("layout/com_obvalia_pay__d_0".equals(tag)) {
        return new com.obvalia.pay.databinding.ActivityTransferBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for com_obvalia_pay__d is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.e) {
      if ("layout/com_obvalia_pay__e_0".equals(tag)) {
        return new com.obvalia.pay.databinding.ActivityTransferDetailBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for com_obvalia_pay__e is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.fragment_recharge) {
      if ("layout/fragment_recharge_0".equals(tag)) {
        return new com.obvalia.pay.databinding.FragmentRechargeBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for fragment_recharge is invalid. Received: " + tag);
    }
    // more layouts (getDataBinder)
    return null;
  }

  /**
   * Layouts whose root holds several views come in through this form; none are mapped, so it
   * returns null for every id.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Mirrors getDataBinder: each tag here must return the layout id whose branch there accepts
    // the same tag, or lookup by tag and lookup by id disagree.
    if (TAG_MY_COUPON_PLUS.equals(tag)) {
      return R.layout.h;
    }
    if ("layout/com_obvalia_pay__g_0".equals(tag)) {
      return R.layout.g;
    }
    if ("layout/pay_view_coupon_available_fragment_0".equals(tag)) {
      return R.layout.pay_view_coupon_available_fragment;
    }
    if ("layout/com_obvalia_pay__o_0".equals(tag)) {
      return R.layout.o;
    }
    if ("layout/com_obvalia_pay__p_0".equals(tag)) {
      return R.layout.p;
    }
    if ("layout/activity_select_coupon_0".equals(tag)) {
      return R.layout.activity_select_coupon;
    }
    if ("layout/com_obvalia_pay__c_0".equals(tag)) {
      return R.layout.c;
    }
    if ("layout/activity_my_coupon_0".equals(tag)) {
      return R.layout.activity_my_coupon;
    }
    if ("layout/fragment_course_coupon_0".equals(tag)) {
      return R.layout.fragment_course_coupon;
    }
    if ("layout/com_obvalia_pay__d_0".equals(tag)) {
      return R.layout.d;
    }
    if ("layout/com_obvalia_pay__e_0".equals(tag)) {
      return R.layout.e;
    }
    // Any other string, or a null tag, passes all these checks and returns 0 below.
    if ("layout/fragment_recharge_0".equals(tag)) {
      return R.layout.fragment_recharge;
    }
    // more layouts (getLayoutId)
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // No variable ids are named, so every id converts to null.
    return null;
  }
}
