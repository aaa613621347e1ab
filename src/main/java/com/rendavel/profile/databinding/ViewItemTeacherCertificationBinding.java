package com.rendavel.profile.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import android.widget.ImageView;

/**
 * Binding of one certificate or badge picture on the teacher profile (R.layout.C): b the picture.
 */
public abstract class ViewItemTeacherCertificationBinding extends ViewDataBinding {
  @NonNull
  public final ImageView b;

  protected ViewItemTeacherCertificationBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView b) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
  }
}
