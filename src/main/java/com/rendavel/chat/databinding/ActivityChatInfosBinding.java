/*
 * Binding base for a layout with no bound views or variables; it passes the root and field count
 * straight to ViewDataBinding.
 */
package com.rendavel.chat.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_chat_infos.
 */
public abstract class ActivityChatInfosBinding extends ViewDataBinding {
  protected ActivityChatInfosBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
