/*
 * Turns a layout id plus an inflated view into a binding for the module's one data-binding layout,
 * b, and turns that layout's root tag back into its id. Every other input gives null or 0.
 */
package com.obvalia.permission;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.permission.databinding.PermissionItemPermissioninfoBindingImpl;

/**
 * Maps the permission module's data-binding layout (the permission row) to its binding class; null
 * for any other layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Both must match: a view with id b whose root carries any other tag gives null, as does any
    // other id.
    if (layoutId == R.layout.b && "layout/com_obvalia_permission__b_0".equals(view.getTag())) {
      return new PermissionItemPermissioninfoBindingImpl(component, view);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return "layout/com_obvalia_permission__b_0".equals(tag) ? R.layout.b : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
