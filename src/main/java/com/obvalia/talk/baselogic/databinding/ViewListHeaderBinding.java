package com.obvalia.talk.baselogic.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of R.layout.V: the list's header: b holds the view the adapter adds.
 */
public abstract class ViewListHeaderBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout b;

  protected ViewListHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout b) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
  }
}
