/*
 * Exposes the class room chat layout's drawer container and mask view as final fields. They are
 * filled once, through the protected constructor, from the subclass's slot mapping; viewMask is
 * typed only as a plain View.
 */
package com.rendavel.chat.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_class_room_chat: the chat drawer and the mask over the class room.
 */
public abstract class ActivityClassRoomChatBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout drawerContent;

  @NonNull
  public final View viewMask;

  protected ActivityClassRoomChatBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout drawerContent, View viewMask) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerContent = drawerContent;
    this.viewMask = viewMask;
  }
}
