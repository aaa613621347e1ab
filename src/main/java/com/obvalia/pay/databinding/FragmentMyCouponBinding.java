/*
 * Exposes the navigation bar, the page indicator and the view pager of layout g as public final
 * fields. They are set once by the protected constructor, which FragmentMyCouponBindingImpl calls
 * with slots 1 to 3.
 */
package com.obvalia.pay.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout g: the views its screen looks up.
 */
public abstract class FragmentMyCouponBinding extends ViewDataBinding {
  @NonNull
  public final com.obvalia.talk.baseui.widgets.NavigationBarNew navBar;

  @NonNull
  public final com.obvalia.talk.baseui.widgets.ViewPagerIndicator indicator;

  @NonNull
  public final androidx.viewpager.widget.ViewPager viewPager;

  /**
   * The argument order must match the slot order in the subclass's id table.
   */
  protected FragmentMyCouponBinding(Object _bindingComponent, View _root, int _localFieldCount, com.obvalia.talk.baseui.widgets.NavigationBarNew navBar, com.obvalia.talk.baseui.widgets.ViewPagerIndicator indicator, androidx.viewpager.widget.ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navBar = navBar;
    this.indicator = indicator;
    this.viewPager = viewPager;
  }
}
