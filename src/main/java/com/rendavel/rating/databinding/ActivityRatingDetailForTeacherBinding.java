package com.rendavel.rating.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout com_rendavel_rating__e: the views its screen looks up.
 */
public abstract class ActivityRatingDetailForTeacherBinding extends ViewDataBinding {
  protected ActivityRatingDetailForTeacherBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
