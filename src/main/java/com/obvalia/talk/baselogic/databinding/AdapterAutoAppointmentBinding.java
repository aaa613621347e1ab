package com.obvalia.talk.baselogic.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of R.layout.a: one appointment row: the teacher's avatar, the first class time and the teacher's name.
 */
public abstract class AdapterAutoAppointmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageView b;

  @NonNull
  public final TextView c;

  @NonNull
  public final TextView d;

  protected AdapterAutoAppointmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView b,
      TextView c,
      TextView d) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
    this.c = c;
    this.d = d;
  }
}
