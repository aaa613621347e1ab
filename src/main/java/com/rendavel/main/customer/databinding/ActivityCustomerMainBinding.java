/*
 * Abstract binding for the customer main layout, holding non-null references to its four views;
 * the generated subclass finds the views and passes them in.
 */
package com.rendavel.main.customer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvalia.talk.baseui.widgets.NoScrollViewPager;

public abstract class ActivityCustomerMainBinding extends ViewDataBinding {
  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final NoScrollViewPager viewPager;

  /**
   * _localFieldCount is the number of observed fields that the base binding tracks.
   */
  protected ActivityCustomerMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BottomNavigationView bottomNavigation, ConstraintLayout rootLayout, TextView titleView,
      NoScrollViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomNavigation = bottomNavigation;
    this.rootLayout = rootLayout;
    this.titleView = titleView;
    this.viewPager = viewPager;
  }
}
