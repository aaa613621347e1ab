/*
 * Binding base for a layout that binds neither views nor variables; its constructor only hands the
 * root and field count to ViewDataBinding.
 */
package com.rendavel.chat.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_created_group.
 */
public abstract class ActivityCreatedGroupBinding extends ViewDataBinding {
  protected ActivityCreatedGroupBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
