package com.obvalia.teacher.login;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.teacher.login.databinding.LoginActivitySetpasswordBindingImpl;

/**
 * The teacher login module's data-binding mapper, which the settings module's mapper names as a
 * dependency. It owns the layouts of the login screens that are built; null for any other id.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.login_activity_setpassword && "layout/login_activity_setpassword_0".equals(view.getTag())) {
      return new LoginActivitySetpasswordBindingImpl(component, view);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return "layout/login_activity_setpassword_0".equals(tag) ? R.layout.login_activity_setpassword : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
