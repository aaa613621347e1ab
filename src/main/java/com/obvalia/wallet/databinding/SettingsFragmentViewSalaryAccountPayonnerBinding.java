/*
 * Exposes the three views of this layout, two text views and one button, as final fields that a
 * subclass supplies once through the protected constructor.
 */
package com.obvalia.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout R.layout.settings_fragment_view_salary_account_payonner (the Payoneer account: name, masked account, remove): the views its code looks up.
 */
public abstract class SettingsFragmentViewSalaryAccountPayonnerBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView userNameText;

  @NonNull
  public final android.widget.TextView accountText;

  @NonNull
  public final android.widget.Button removeButton;

  /**
   * Arguments are stored in the order user name, account, remove button, matching slots 1 to 3 of
   * the subclass's lookup array.
   */
  protected SettingsFragmentViewSalaryAccountPayonnerBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView userNameText, android.widget.TextView accountText, android.widget.Button removeButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.userNameText = userNameText;
    this.accountText = accountText;
    this.removeButton = removeButton;
  }
}
