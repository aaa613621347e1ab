package com.rendavel.profile.databinding;

import android.view.View;
import android.widget.ListView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * The views of view_servicer_profile_detail_fragment that callers use, taken from the layout by id.
 */
public abstract class ViewServicerProfileDetailFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ListView listView;

  protected ViewServicerProfileDetailFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, ListView listView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listView = listView;
  }
}
