/*
 * Holds the single list view of its layout as a final field, set by the subclass constructor from
 * the view found in the inflated root.
 */
package com.obvalia.pay.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout c: the views its screen looks up.
 */
public abstract class SelectCouponListBinding extends ViewDataBinding {
  @NonNull
  public final cn.cydevex.ui.widget.queryview.QueryListView2 listView;

  protected SelectCouponListBinding(Object _bindingComponent, View _root, int _localFieldCount, cn.cydevex.ui.widget.queryview.QueryListView2 listView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listView = listView;
  }
}
