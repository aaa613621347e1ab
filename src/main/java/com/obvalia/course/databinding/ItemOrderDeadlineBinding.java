package com.obvalia.course.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout R.layout.K (one order of a bought course's records: order id, time, bought/gift/left counts, the pause status, the rights-detail link, a divider): the views its code looks up.
 */
public abstract class ItemOrderDeadlineBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView d;

  @NonNull
  public final android.widget.TextView j;

  @NonNull
  public final android.widget.TextView i;

  @NonNull
  public final android.widget.TextView c;

  @NonNull
  public final android.widget.TextView g;

  @NonNull
  public final android.widget.TextView k;

  @NonNull
  public final android.widget.TextView f;

  @NonNull
  public final android.widget.TextView e;

  @NonNull
  public final android.widget.TextView b;

  @NonNull
  public final android.view.View l;

  protected ItemOrderDeadlineBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView d, android.widget.TextView j, android.widget.TextView i, android.widget.TextView c, android.widget.TextView g, android.widget.TextView k, android.widget.TextView f, android.widget.TextView e, android.widget.TextView b, android.view.View l) {
    super(_bindingComponent, _root, _localFieldCount);
    this.d = d;
    this.j = j;
    this.i = i;
    this.c = c;
    this.g = g;
    this.k = k;
    this.f = f;
    this.e = e;
    this.b = b;
    this.l = l;
  }
}
