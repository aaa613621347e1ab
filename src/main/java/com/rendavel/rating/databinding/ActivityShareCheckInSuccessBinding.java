/*
 * Exposes as field c the NavigationBar found under the id navBar.
 * ActivityShareCheckInSuccessBindingImpl's constructor assigns it once, and it never changes
 * afterwards because the field is final.
 */
package com.rendavel.rating.databinding;

import android.view.View;
import com.obvalia.talk.baseui.widgets.NavigationBar;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout com_rendavel_rating__i: the views its screen looks up.
 */
public abstract class ActivityShareCheckInSuccessBinding extends ViewDataBinding {
  @NonNull
  public final NavigationBar c;

  protected ActivityShareCheckInSuccessBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NavigationBar c) {
    super(_bindingComponent, _root, _localFieldCount);
    this.c = c;
  }
}
