/*
 * Keeps the layout's one EditText, b, as a final field that the subclass sets from binding slot 1.
 */
package com.rendavel.chat.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_group_modify_sign: the sign field.
 */
public abstract class ActivityGroupModifySignBinding extends ViewDataBinding {
  @NonNull
  public final EditText b;

  /**
   * The subclass passes a local field count of 0, since nothing in this layout is observed.
   */
  protected ActivityGroupModifySignBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText b) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
  }
}
