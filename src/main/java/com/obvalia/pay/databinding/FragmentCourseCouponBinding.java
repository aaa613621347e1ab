/*
 * Exposes five views of the course coupon layout as public final fields: a navigation bar, a
 * content container, two edit texts, and the btn_exchange text view.
 * FragmentCourseCouponBindingImpl fills them once through the protected constructor, in parameter
 * order.
 */
package com.obvalia.pay.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout fragment_course_coupon: the views its screen looks up.
 */
public abstract class FragmentCourseCouponBinding extends ViewDataBinding {
  @NonNull
  public final com.obvalia.talk.baseui.widgets.NavigationBarNew navBar;

  @NonNull
  public final android.widget.LinearLayout vgContent;

  @NonNull
  public final android.widget.EditText etInviterId;

  @NonNull
  public final android.widget.EditText etCode;

  @NonNull
  public final android.widget.TextView btnExchange;

  /**
   * Fields are final and set only here, so a different view needs a new binding.
   */
  protected FragmentCourseCouponBinding(Object _bindingComponent, View _root, int _localFieldCount, com.obvalia.talk.baseui.widgets.NavigationBarNew navBar, android.widget.LinearLayout vgContent, android.widget.EditText etInviterId, android.widget.EditText etCode, android.widget.TextView btnExchange) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navBar = navBar;
    this.vgContent = vgContent;
    this.etInviterId = etInviterId;
    this.etCode = etCode;
    this.btnExchange = btnExchange;
  }
}
