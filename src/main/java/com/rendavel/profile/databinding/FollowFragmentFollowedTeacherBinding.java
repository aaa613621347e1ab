/*
 * Gives the followed-teachers screen a typed, non-null handle to its one RecyclerView, set once by
 * the subclass constructor.
 */
package com.rendavel.profile.databinding;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout com_rendavel_profile__l: the views its screen looks up.
 */
public abstract class FollowFragmentFollowedTeacherBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView b;

  /**
   * Takes the view from slot 1 of the subclass's bindings array.
   */
  protected FollowFragmentFollowedTeacherBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView b) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
  }
}
