/*
 * Gives the followed-teacher title screen a typed, non-null handle to its one TextView.
 */
package com.rendavel.profile.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout com_rendavel_profile__r: the views its screen looks up.
 */
public abstract class ItemFollowedTeacherTitleBinding extends ViewDataBinding {
  @NonNull
  public final TextView b;

  /**
   * Takes the TextView from slot 1 of the subclass's bindings array.
   */
  protected ItemFollowedTeacherTitleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView b) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
  }
}
