package com.rendavel.profile.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import android.widget.Button;
import android.widget.EditText;

/**
 * Binding of the block-user screen (R.layout.i): b the submit button, c the reason input.
 */
public abstract class ActivitySetBlackBinding extends ViewDataBinding {
  @NonNull
  public final Button b;

  @NonNull
  public final EditText c;

  protected ActivitySetBlackBinding(Object _bindingComponent, View _root, int _localFieldCount, Button b, EditText c) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
    this.c = c;
  }
}
