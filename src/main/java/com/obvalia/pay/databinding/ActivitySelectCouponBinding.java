/*
 * Exposes the navigation bar and the coupon query list of its layout as public final fields.
 * ActivitySelectCouponBindingImpl finds each view, casts it and passes both to the protected
 * constructor, navigation bar first.
 */
package com.obvalia.pay.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout activity_select_coupon: the views its screen looks up.
 */
public abstract class ActivitySelectCouponBinding extends ViewDataBinding {
  @NonNull
  public final com.obvalia.talk.baseui.widgets.NavigationBarNew navBar;

  @NonNull
  public final cn.cydevex.ui.widget.queryview.QueryListView2 couponListView;

  protected ActivitySelectCouponBinding(Object _bindingComponent, View _root, int _localFieldCount, com.obvalia.talk.baseui.widgets.NavigationBarNew navBar, cn.cydevex.ui.widget.queryview.QueryListView2 couponListView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navBar = navBar;
    this.couponListView = couponListView;
  }
}
