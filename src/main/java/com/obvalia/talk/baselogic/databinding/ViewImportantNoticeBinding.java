package com.obvalia.talk.baselogic.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of R.layout.O: the important-notice bar: b the notice icon, c the right arrow, d the
 * flipper that holds one line per notice.
 */
public abstract class ViewImportantNoticeBinding extends ViewDataBinding {
  @NonNull
  public final ImageView b;

  @NonNull
  public final ImageView c;

  @NonNull
  public final ViewFlipper d;

  protected ViewImportantNoticeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView b, ImageView c, ViewFlipper d) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
    this.c = c;
    this.d = d;
  }
}
