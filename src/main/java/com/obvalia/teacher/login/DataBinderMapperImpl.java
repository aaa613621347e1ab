/*
 * Maps the login layouts both ways. getDataBinder turns a layout id plus an inflated root view
 * into the matching binding class, and getLayoutId turns a root tag back into the id. Both methods
 * hold the same six id and tag pairs, so a layout added to one must be added to the other as well.
 */
package com.obvalia.teacher.login;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.teacher.login.databinding.LoginActivityFindPasswordBindingImpl;
import com.obvalia.teacher.login.databinding.LoginActivityInputVertifycodeBindingImpl;
import com.obvalia.teacher.login.databinding.LoginActivityLoginBindingImpl;
import com.obvalia.teacher.login.databinding.LoginActivityRegisterBindingImpl;
import com.obvalia.teacher.login.databinding.LoginInputRegisterInfoBindingImpl;
import com.obvalia.teacher.login.databinding.LoginActivitySetpasswordBindingImpl;

/**
 * The teacher login module's data-binding mapper, which the settings module's mapper names as a
 * dependency. It owns the layouts of the login screens that are built; null for any other id.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A binding is built only when both the id and the root's tag match. A tag from another
    // layout, or a missing tag, falls through to null. The view must be non-null, because its tag
    // is read directly.
    if (layoutId == R.layout.login_activity_setpassword && "layout/login_activity_setpassword_0".equals(view.getTag())) {
      return new LoginActivitySetpasswordBindingImpl(component, view);
    }
    if (layoutId == R.layout.a && "layout/login_activity_find_password_0".equals(view.getTag())) {
      return new LoginActivityFindPasswordBindingImpl(component, view);
    }
    if (layoutId == R.layout.b && "layout/login_activity_input_vertifycode_0".equals(view.getTag())) {
      return new LoginActivityInputVertifycodeBindingImpl(component, view);
    }
    if (layoutId == R.layout.c && "layout/login_activity_login_0".equals(view.getTag())) {
      return new LoginActivityLoginBindingImpl(component, view);
    }
    if (layoutId == R.layout.login_activity_register && "layout/login_activity_register_0".equals(view.getTag())) {
      return new LoginActivityRegisterBindingImpl(component, view);
    }
    if (layoutId == R.layout.g && "layout/login_input_register_info_0".equals(view.getTag())) {
      return new LoginInputRegisterInfoBindingImpl(component, view);
    }
    return null;
  }

  /**
   * The array form is for layouts with several roots; none is listed here, so it gives null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  /**
   * Reverses getDataBinder: for example, the tag layout/login_activity_register_0 gives
   * R.layout.login_activity_register.
   */
  @Override
  public int getLayoutId(String tag) {
    if ("layout/login_activity_find_password_0".equals(tag)) {
      return R.layout.a;
    }
    if ("layout/login_activity_input_vertifycode_0".equals(tag)) {
      return R.layout.b;
    }
    if ("layout/login_activity_login_0".equals(tag)) {
      return R.layout.c;
    }
    if ("layout/login_activity_register_0".equals(tag)) {
      return R.layout.login_activity_register;
    }
    if ("layout/login_input_register_info_0".equals(tag)) {
      return R.layout.g;
    }
    // Any tag not listed above, including null, gives 0.
    return "layout/login_activity_setpassword_0".equals(tag) ? R.layout.login_activity_setpassword : 0;
  }

  /**
   * No binding variable names are kept here, so every id reads as null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
