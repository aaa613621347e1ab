/*
 * Gives the screen's navigation bar and query list as final fields, filled once by the subclass
 * constructor from views found in the inflated root; the base class keeps the root and the binding
 * component.
 */
package com.obvalia.pay.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout o: the views its screen looks up.
 */
public abstract class PayViewCouponOverdueFragmentBinding extends ViewDataBinding {
  @NonNull
  public final com.obvalia.talk.baseui.widgets.NavigationBarNew navBar;

  @NonNull
  public final cn.cydevex.ui.widget.queryview.QueryListView2 queryListView;

  protected PayViewCouponOverdueFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, com.obvalia.talk.baseui.widgets.NavigationBarNew navBar, cn.cydevex.ui.widget.queryview.QueryListView2 queryListView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navBar = navBar;
    this.queryListView = queryListView;
  }
}
