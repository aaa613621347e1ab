package cn.obvalia.picture.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.obvalia.talk.baseui.widgets.NavigationBar;

/**
 * Binding of the picture picker activities' layout: the fragment container and the bar above it
 * (c, holding the nav bar), which the local picker hides.
 */
public abstract class ActivitySelectPicturesBinding extends ViewDataBinding {
  @NonNull
  public final View c;

  @NonNull
  public final NavigationBar navBar;

  protected ActivitySelectPicturesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View c, NavigationBar navBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.c = c;
    this.navBar = navBar;
  }
}
