/*
 * Binding base for a layout with no bound views or variables; the subclass only passes the root
 * and the field count up to ViewDataBinding.
 */
package com.rendavel.chat.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_at_member_list.
 */
public abstract class ActivityAtMemberListBinding extends ViewDataBinding {
  protected ActivityAtMemberListBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
