package com.obvalia.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout R.layout.i (the Airwallex editor: a button to the platform's page): the views its code looks up.
 */
public abstract class SettingsFragmentEditSalaryAccountAirwallex2Binding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView c;

  protected SettingsFragmentEditSalaryAccountAirwallex2Binding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView c) {
    super(_bindingComponent, _root, _localFieldCount);
    this.c = c;
  }
}
