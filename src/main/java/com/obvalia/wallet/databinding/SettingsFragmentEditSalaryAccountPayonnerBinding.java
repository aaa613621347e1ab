/*
 * Declares the four views of the editor layout as final fields that a subclass fills once through
 * the protected constructor; the class itself binds no data.
 */
package com.obvalia.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout R.layout.settings_fragment_edit_salary_account_payonner (the Payoneer editor: register, log in, the contractor agreement): the views its code looks up.
 */
public abstract class SettingsFragmentEditSalaryAccountPayonnerBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button registerButton;

  @NonNull
  public final android.widget.Button loginButton;

  @NonNull
  public final android.widget.Switch contractorSwitch;

  @NonNull
  public final android.widget.TextView protocolText;

  /**
   * Each view argument goes unchanged into the field of the same name. Callers pass them in the
   * order register, login, switch, protocol text, which matches the subclass's lookup slots 1 to
   * 4.
   */
  protected SettingsFragmentEditSalaryAccountPayonnerBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button registerButton, android.widget.Button loginButton, android.widget.Switch contractorSwitch, android.widget.TextView protocolText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.registerButton = registerButton;
    this.loginButton = loginButton;
    this.contractorSwitch = contractorSwitch;
    this.protocolText = protocolText;
  }
}
