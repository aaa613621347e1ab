/*
 * Base binding of fragment_group_chat that exposes seven of the layout's views as public final
 * fields. An implementing subclass finds them in the inflated root and hands them to the protected
 * constructor, which stores each one as it is.
 */
package com.rendavel.chat.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of fragment_group_chat: the class room chat panel.
 */
public abstract class FragmentGroupChatBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout inputBar;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivLoadingIcon;

  @NonNull
  public final LinearLayout loadingView;

  @NonNull
  public final ListView lvMessages;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final LinearLayout vgRoot;

  /**
   * The view arguments must come in the same order as the fields; localFieldCount is the number of
   * observed fields the base class tracks.
   */
  protected FragmentGroupChatBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout inputBar, ImageView ivClose, ImageView ivLoadingIcon, LinearLayout loadingView, ListView lvMessages, TextView tvTitle, LinearLayout vgRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.inputBar = inputBar;
    this.ivClose = ivClose;
    this.ivLoadingIcon = ivLoadingIcon;
    this.loadingView = loadingView;
    this.lvMessages = lvMessages;
    this.tvTitle = tvTitle;
    this.vgRoot = vgRoot;
  }
}
