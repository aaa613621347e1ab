/*
 * Holds ten view references for the layout, nine text views and one plain View, as final fields
 * set once by the protected constructor.
 */
package com.obvalia.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout R.layout.m (the bank card account): the views its code looks up.
 */
public abstract class SettingsFragmentViewSalaryAccountBankBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView e;

  @NonNull
  public final android.widget.TextView b;

  @NonNull
  public final android.widget.TextView h;

  @NonNull
  public final android.widget.TextView d;

  @NonNull
  public final android.widget.TextView i;

  @NonNull
  public final android.widget.TextView k;

  @NonNull
  public final android.widget.TextView c;

  @NonNull
  public final android.widget.TextView j;

  /**
   * Typed only as View, unlike its neighbours, so callers get no TextView methods on f without a
   * cast.
   */
  @NonNull
  public final android.view.View f;

  @NonNull
  public final android.widget.TextView l;

  /**
   * The parameter order e, b, h, d, i, k, c, j, f, l is fixed. The subclass passes binding-array
   * slots 1 to 10 in exactly this sequence, so reordering either side would swap views between
   * fields.
   */
  protected SettingsFragmentViewSalaryAccountBankBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView e, android.widget.TextView b, android.widget.TextView h, android.widget.TextView d, android.widget.TextView i, android.widget.TextView k, android.widget.TextView c, android.widget.TextView j, android.view.View f, android.widget.TextView l) {
    super(_bindingComponent, _root, _localFieldCount);
    this.e = e;
    this.b = b;
    this.h = h;
    this.d = d;
    this.i = i;
    this.k = k;
    this.c = c;
    this.j = j;
    this.f = f;
    this.l = l;
  }
}
