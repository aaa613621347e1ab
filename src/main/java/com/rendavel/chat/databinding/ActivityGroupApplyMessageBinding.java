/*
 * Binding base for a layout with no bound views or variables; the constructor passes the root and
 * field count to ViewDataBinding unchanged.
 */
package com.rendavel.chat.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_group_apply_message.
 */
public abstract class ActivityGroupApplyMessageBinding extends ViewDataBinding {
  protected ActivityGroupApplyMessageBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
