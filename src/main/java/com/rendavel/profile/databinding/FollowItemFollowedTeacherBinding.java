/*
 * Holds typed, non-null references to the four views of the followed-teacher item, set once by the
 * subclass constructor.
 */
package com.rendavel.profile.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout com_rendavel_profile__m: the views its screen looks up.
 */
public abstract class FollowItemFollowedTeacherBinding extends ViewDataBinding {
  @NonNull
  public final ImageView b;

  @NonNull
  public final View c;

  @NonNull
  public final TextView d;

  @NonNull
  public final TextView e;

  /**
   * Parameters arrive in slot order 1 to 4, so reordering them needs the same change in the
   * subclass.
   */
  protected FollowItemFollowedTeacherBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView b,
      View c,
      TextView d,
      TextView e) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
    this.c = c;
    this.d = d;
    this.e = e;
  }
}
