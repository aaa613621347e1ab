/*
 * Exposes the views of its layout as final fields. The implementing subclass fills them once, in
 * its constructor, from views it found in the inflated root. Code using the screen reads navBar,
 * the two buttons, the empty view and the list from here instead of searching the view tree.
 */
package com.obvalia.pay.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout pay_view_coupon_available_fragment: the views its screen looks up.
 */
public abstract class PayViewCouponAvailableFragmentBinding extends ViewDataBinding {
  @NonNull
  public final com.obvalia.talk.baseui.widgets.NavigationBarNew navBar;

  @NonNull
  public final android.widget.TextView btnExchange;

  @NonNull
  public final android.widget.TextView btnShareBonus;

  @NonNull
  public final android.widget.TextView emptyView;

  @NonNull
  public final cn.cydevex.ui.widget.queryview.QueryListView2 couponListView;

  /**
   * _localFieldCount is the number of observable fields the binding watches; the subclass passes
   * 0.
   */
  protected PayViewCouponAvailableFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, com.obvalia.talk.baseui.widgets.NavigationBarNew navBar, android.widget.TextView btnExchange, android.widget.TextView btnShareBonus, android.widget.TextView emptyView, cn.cydevex.ui.widget.queryview.QueryListView2 couponListView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navBar = navBar;
    this.btnExchange = btnExchange;
    this.btnShareBonus = btnShareBonus;
    this.emptyView = emptyView;
    this.couponListView = couponListView;
  }
}
