/*
 * Keeps three views as final fields, all set once by the subclass: b and f as plain Views, and c
 * as an EditText.
 */
package com.rendavel.chat.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_group_modify_name: the name field and the save button.
 */
public abstract class ActivityGroupModifyNameBinding extends ViewDataBinding {
  @NonNull
  public final View b;

  @NonNull
  public final EditText c;

  @NonNull
  public final View f;

  /**
   * Arguments arrive in slot order 1, 2, 3.
   */
  protected ActivityGroupModifyNameBinding(Object _bindingComponent, View _root, int _localFieldCount, View b, EditText c, View f) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
    this.c = c;
    this.f = f;
  }
}
