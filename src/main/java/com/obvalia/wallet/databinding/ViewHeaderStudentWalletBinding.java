/*
 * Keeps the student wallet header's balance and recharge text views as final fields, set once when
 * a subclass calls the protected constructor.
 */
package com.obvalia.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout R.layout.view_header_student_wallet: the views its screen looks up.
 */
public abstract class ViewHeaderStudentWalletBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView tvBalance;

  @NonNull
  public final android.widget.TextView tvRecharge;

  /**
   * tvBalance comes first and tvRecharge second, matching lookup slots 1 and 2.
   */
  protected ViewHeaderStudentWalletBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView tvBalance, android.widget.TextView tvRecharge) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvBalance = tvBalance;
    this.tvRecharge = tvRecharge;
  }
}
