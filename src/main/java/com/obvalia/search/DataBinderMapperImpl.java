/*
 * Turns an inflated search-screen view into its binding: a binding is built only when the
 * requested layout id and the tag on the view's root agree, and getLayoutId runs the same four
 * tags back to layout ids.
 */
package com.obvalia.search;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.search.databinding.ActivityCombineSearchBindingImpl;
import com.obvalia.search.databinding.ActivitySearch2BindingImpl;
import com.obvalia.search.databinding.ActivitySearchGroupBindingImpl;
import com.obvalia.search.databinding.ActivitySearchLiveCastBindingImpl;

/**
 * Maps this package's data-binding layouts (the search screens') to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Root tags for the four layouts; getDataBinder and getLayoutId both compare against these
   * constants, so a tag changed here must still match the tag the layout's root carries.
   */
  private static final String TAG_COMBINE = "layout/com_obvalia_search__a_0";
  private static final String TAG_SEARCH2 = "layout/com_obvalia_search__b_0";
  private static final String TAG_GROUP = "layout/com_obvalia_search__c_0";
  private static final String TAG_LIVE_CAST = "layout/com_obvalia_search__d_0";

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    final Object tag = view.getTag();
    // A matching id with a different tag falls through every branch and ends at null.
    if (layoutId == R.layout.a && TAG_COMBINE.equals(tag)) {
      return new ActivityCombineSearchBindingImpl(component, view);
    }
    if (layoutId == R.layout.b && TAG_SEARCH2.equals(tag)) {
      return new ActivitySearch2BindingImpl(component, view);
    }
    if (layoutId == R.layout.c && TAG_GROUP.equals(tag)) {
      return new ActivitySearchGroupBindingImpl(component, view);
    }
    if (layoutId == R.layout.d && TAG_LIVE_CAST.equals(tag)) {
      return new ActivitySearchLiveCastBindingImpl(component, view);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Always null, so a binding over several root views is never produced here.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (TAG_COMBINE.equals(tag)) {
      return R.layout.a;
    }
    if (TAG_SEARCH2.equals(tag)) {
      return R.layout.b;
    }
    if (TAG_GROUP.equals(tag)) {
      return R.layout.c;
    }
    if (TAG_LIVE_CAST.equals(tag)) {
      return R.layout.d;
    }
    // 0 marks a tag this package does not know, null included.
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
