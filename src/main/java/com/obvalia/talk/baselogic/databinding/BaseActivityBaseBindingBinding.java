/*
 * Holds the page container, the loading layout and the loading animation view as final fields.
 * They are set once from the views the subclass casts out of mapped slots 1 to 3.
 */
package com.obvalia.talk.baselogic.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.obvalia.talk.baseui.widgets.AnimationView;

/**
 * Binding of base_activity_base_binding: the page container and the loading cover above it.
 */
public abstract class BaseActivityBaseBindingBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final FrameLayout loadingLayout;

  @NonNull
  public final AnimationView loadingView;

  protected BaseActivityBaseBindingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout container, FrameLayout loadingLayout, AnimationView loadingView) {
    // _localFieldCount is passed straight to ViewDataBinding, and the subclass sends 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.loadingLayout = loadingLayout;
    this.loadingView = loadingView;
  }
}
