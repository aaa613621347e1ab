/*
 * Holds the group apply page's avatar image, its four text views and its apply button as final
 * fields. They are filled once, through the protected constructor, by the subclass that maps them
 * from the inflated layout.
 */
package com.rendavel.chat.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_group_apply: the group's avatar, name, member count and sign, and the apply button.
 */
public abstract class ActivityGroupApplyBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final TextView tvApply;

  @NonNull
  public final TextView tvMemberCount;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSign;

  /**
   * The parameters come in alphabetical order of field name, and the subclass passes slots 1 to 5
   * in this same order.
   */
  protected ActivityGroupApplyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivAvatar, TextView tvApply, TextView tvMemberCount, TextView tvName, TextView tvSign) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAvatar = ivAvatar;
    this.tvApply = tvApply;
    this.tvMemberCount = tvMemberCount;
    this.tvName = tvName;
    this.tvSign = tvSign;
  }
}
