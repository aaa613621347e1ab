/*
 * Exposes as field b the EditText found under R.id.b. ActivityReplyOrderBindingImpl casts it from
 * slot 1 of its mapped views, and the constructor stores it once.
 */
package com.rendavel.rating.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout com_rendavel_rating__g: the views its screen looks up.
 */
public abstract class ActivityReplyOrderBinding extends ViewDataBinding {
  @NonNull
  public final EditText b;

  protected ActivityReplyOrderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText b) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
  }
}
