package com.rendavel.profile.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the remark screen (R.layout.d): b is the remark input, e the line naming the member.
 */
public abstract class ActivityRemarkUserBinding extends ViewDataBinding {
  @NonNull
  public final EditText b;

  @NonNull
  public final TextView e;

  protected ActivityRemarkUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText b, TextView e) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
    this.e = e;
  }
}
