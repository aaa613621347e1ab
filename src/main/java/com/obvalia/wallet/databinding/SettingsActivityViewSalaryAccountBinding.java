/*
 * Holds nine views from the salary account viewer layout, passed in by the generated subclass and
 * kept in final fields.
 */
package com.obvalia.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout R.layout.h (the salary account viewer: nav bar, account type, bank extras, the type's fragment): the views its code looks up.
 */
public abstract class SettingsActivityViewSalaryAccountBinding extends ViewDataBinding {
  /**
   * Only this field is typed NavigationBarNew; the rest are TextView, View or FrameLayout,
   * matching the casts in the subclass.
   */
  @NonNull
  public final com.obvalia.talk.baseui.widgets.NavigationBarNew c;

  @NonNull
  public final android.widget.TextView d;

  @NonNull
  public final android.widget.TextView h;

  @NonNull
  public final android.widget.TextView i;

  @NonNull
  public final android.view.View k;

  @NonNull
  public final android.widget.TextView f;

  @NonNull
  public final android.widget.TextView g;

  @NonNull
  public final android.view.View j;

  @NonNull
  public final android.widget.FrameLayout b;

  /**
   * Parameters follow the subclass's slot order 1 to 9 (c, d, h, i, k, f, g, j, b), not
   * alphabetical order, so each argument must stay at its position.
   */
  protected SettingsActivityViewSalaryAccountBinding(Object _bindingComponent, View _root, int _localFieldCount, com.obvalia.talk.baseui.widgets.NavigationBarNew c, android.widget.TextView d, android.widget.TextView h, android.widget.TextView i, android.view.View k, android.widget.TextView f, android.widget.TextView g, android.view.View j, android.widget.FrameLayout b) {
    super(_bindingComponent, _root, _localFieldCount);
    this.c = c;
    this.d = d;
    this.h = h;
    this.i = i;
    this.k = k;
    this.f = f;
    this.g = g;
    this.j = j;
    this.b = b;
  }
}
