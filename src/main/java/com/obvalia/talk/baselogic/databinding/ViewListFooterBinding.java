package com.obvalia.talk.baselogic.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of R.layout.U: the list's footer: b holds the view the adapter adds.
 */
public abstract class ViewListFooterBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout b;

  protected ViewListFooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout b) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
  }
}
