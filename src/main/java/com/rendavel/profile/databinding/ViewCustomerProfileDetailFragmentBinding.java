package com.rendavel.profile.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import android.widget.ListView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Binding of the student profile's detail tab: the moments list under its header, in a layout that loads more at the bottom.
 */
public abstract class ViewCustomerProfileDetailFragmentBinding extends ViewDataBinding {
  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final ListView listView;

  protected ViewCustomerProfileDetailFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, SmartRefreshLayout refreshLayout, ListView listView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.refreshLayout = refreshLayout;
    this.listView = listView;
  }
}
