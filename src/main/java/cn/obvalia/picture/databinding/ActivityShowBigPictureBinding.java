package cn.obvalia.picture.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of the big-picture activity's layout: a container that the viewer fragment fills.
 */
public abstract class ActivityShowBigPictureBinding extends ViewDataBinding {

  protected ActivityShowBigPictureBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
