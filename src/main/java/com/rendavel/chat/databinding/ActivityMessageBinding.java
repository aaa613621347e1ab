/*
 * Gives the message layout a binding type with no view fields, so only the root reaches the base
 * class.
 */
package com.rendavel.chat.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_message.
 */
public abstract class ActivityMessageBinding extends ViewDataBinding {
  protected ActivityMessageBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
