/*
 * Carries six views of its layout as public final fields: a navigation bar, a text view and an
 * edit text for the amount, and three buttons. ActivityTransferBindingImpl supplies each one from
 * a view lookup. It passes them to the protected constructor in parameter order, which is also its
 * slot order 1 to 6.
 */
package com.obvalia.pay.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout d: the views its screen looks up.
 */
public abstract class ActivityTransferBinding extends ViewDataBinding {
  @NonNull
  public final com.obvalia.talk.baseui.widgets.NavigationBarNew c;

  @NonNull
  public final android.widget.TextView amountText;

  @NonNull
  public final android.widget.EditText amountInput;

  @NonNull
  public final android.widget.Button alipayButton;

  @NonNull
  public final android.widget.Button wechatButton;

  @NonNull
  public final android.widget.Button confirmButton;

  /**
   * Fields are final and set only here. Changing the views therefore means changing this
   * signature, the fields and the subclass's cast list together.
   */
  protected ActivityTransferBinding(Object _bindingComponent, View _root, int _localFieldCount, com.obvalia.talk.baseui.widgets.NavigationBarNew c, android.widget.TextView amountText, android.widget.EditText amountInput, android.widget.Button alipayButton, android.widget.Button wechatButton, android.widget.Button confirmButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.c = c;
    this.amountText = amountText;
    this.amountInput = amountInput;
    this.alipayButton = alipayButton;
    this.wechatButton = wechatButton;
    this.confirmButton = confirmButton;
  }
}
