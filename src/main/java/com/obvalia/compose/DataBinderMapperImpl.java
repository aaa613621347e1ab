/*
 * Resolves one layout, R.layout.a tagged "layout/a_0", to ComposeFragmentSampleBindingImpl. Other
 * layout ids give null and other tags give 0; views arrays and BR ids are not mapped.
 */
package com.obvalia.compose;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.compose.databinding.ComposeFragmentSampleBindingImpl;

/**
 * Maps this package's data-binding layout to its binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For this layout, a view without a tag throws RuntimeException and any other tag throws
    // IllegalArgumentException.
    if (layoutId == R.layout.a) {
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      if ("layout/a_0".equals(tag)) {
        return new ComposeFragmentSampleBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for the compose fragment layout is invalid. Received: " + tag);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  /**
   * Reverse lookup; 0 means the tag is unknown.
   */
  @Override
  public int getLayoutId(String tag) {
    return "layout/a_0".equals(tag) ? R.layout.a : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
