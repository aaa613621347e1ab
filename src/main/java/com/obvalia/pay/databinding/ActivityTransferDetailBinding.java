/*
 * Exposes four views of layout e, an image view and three text views, as public final fields set
 * once by the protected constructor. ActivityTransferDetailBindingImpl passes them from slots 1 to
 * 4 in parameter order.
 */
package com.obvalia.pay.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout e: the views its screen looks up.
 */
public abstract class ActivityTransferDetailBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView avatarView;

  @NonNull
  public final android.widget.TextView roleText;

  @NonNull
  public final android.widget.TextView descriptionText;

  @NonNull
  public final android.widget.TextView amountText;

  /**
   * The argument order must match the slot order in the subclass's id table, or a view lands in
   * the wrong field.
   */
  protected ActivityTransferDetailBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView avatarView, android.widget.TextView roleText, android.widget.TextView descriptionText, android.widget.TextView amountText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarView = avatarView;
    this.roleText = roleText;
    this.descriptionText = descriptionText;
    this.amountText = amountText;
  }
}
