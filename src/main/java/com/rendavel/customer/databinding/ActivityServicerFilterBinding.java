package com.rendavel.customer.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the teacher filter screen (R.layout.a): c holds one FilterGroup per label group, i and
 * h show the picked start and end times, g confirms and b clears the times.
 */
public abstract class ActivityServicerFilterBinding extends ViewDataBinding {
  @NonNull
  public final View b;

  @NonNull
  public final LinearLayout c;

  @NonNull
  public final View g;

  @NonNull
  public final TextView h;

  @NonNull
  public final TextView i;

  protected ActivityServicerFilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View b, LinearLayout c, View g, TextView h, TextView i) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
    this.c = c;
    this.g = g;
    this.h = h;
    this.i = i;
  }
}
