package cn.obvalia.picture.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the local picture picker activity's layout: the fragment container and the bar
 * above it (c), which the activity hides.
 */
public abstract class ActivitySelectPicturesBinding extends ViewDataBinding {
  @NonNull
  public final View c;

  protected ActivitySelectPicturesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View c) {
    super(_bindingComponent, _root, _localFieldCount);
    this.c = c;
  }
}
