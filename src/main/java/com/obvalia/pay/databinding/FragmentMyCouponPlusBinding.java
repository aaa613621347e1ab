package com.obvalia.pay.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.obvalia.talk.baseui.widgets.NavigationBarNew;

/**
 * Binding of the coupon entry page (layout h): the title bar and the card with the coupon and
 * code-key entries.
 */
public abstract class FragmentMyCouponPlusBinding extends ViewDataBinding {
  @NonNull
  public final NavigationBarNew navBar;

  @NonNull
  public final LinearLayout shadowContainer;

  @NonNull
  public final View couponEntry;

  @NonNull
  public final View codeKeyEntry;

  protected FragmentMyCouponPlusBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NavigationBarNew navBar, LinearLayout shadowContainer, View couponEntry, View codeKeyEntry) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navBar = navBar;
    this.shadowContainer = shadowContainer;
    this.couponEntry = couponEntry;
    this.codeKeyEntry = codeKeyEntry;
  }
}
