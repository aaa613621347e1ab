/*
 * Base type for the chat_message_view_item_compose layout's binding; it declares no view fields or
 * variables and only passes construction to ViewDataBinding.
 */
package com.rendavel.chat.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of chat_message_view_item_compose.
 */
public abstract class ChatMessageViewItemComposeBinding extends ViewDataBinding {
  protected ChatMessageViewItemComposeBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
