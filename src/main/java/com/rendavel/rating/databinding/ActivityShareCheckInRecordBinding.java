/*
 * Exposes as field b the NavigationBar found under the id navBar.
 * ActivityShareCheckInRecordBindingImpl casts it from slot 1 of its mapped views and passes it to
 * the constructor, which stores it once.
 */
package com.rendavel.rating.databinding;

import android.view.View;
import com.obvalia.talk.baseui.widgets.NavigationBar;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout com_rendavel_rating__h: the views its screen looks up.
 */
public abstract class ActivityShareCheckInRecordBinding extends ViewDataBinding {
  @NonNull
  public final NavigationBar b;

  protected ActivityShareCheckInRecordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NavigationBar b) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
  }
}
