package com.rendavel.profile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout com_rendavel_profile__q: the views its screen looks up.
 */
public abstract class ItemFollowedTeacherEmptyBinding extends ViewDataBinding {
  protected ItemFollowedTeacherEmptyBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
