package com.obvalia.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout R.layout.l (the Airwallex account: name and masked account): the views its code looks up.
 */
public abstract class SettingsFragmentViewSalaryAccountAirwallex2Binding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView d;

  @NonNull
  public final android.widget.TextView b;

  protected SettingsFragmentViewSalaryAccountAirwallex2Binding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView d, android.widget.TextView b) {
    super(_bindingComponent, _root, _localFieldCount);
    this.d = d;
    this.b = b;
  }
}
