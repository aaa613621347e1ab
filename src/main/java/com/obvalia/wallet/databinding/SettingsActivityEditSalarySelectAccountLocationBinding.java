package com.obvalia.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout R.layout.f (the bank location picker: a list): the views its code looks up.
 */
public abstract class SettingsActivityEditSalarySelectAccountLocationBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ListView b;

  protected SettingsActivityEditSalarySelectAccountLocationBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ListView b) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
  }
}
