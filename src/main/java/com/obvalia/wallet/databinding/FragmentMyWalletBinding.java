/*
 * Holds the two views the wallet screen uses directly, the navigation bar and a query list,
 * assigned once by the generated subclass and final thereafter.
 */
package com.obvalia.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout R.layout.fragment_my_wallet: the views its screen looks up.
 */
public abstract class FragmentMyWalletBinding extends ViewDataBinding {
  @NonNull
  public final com.obvalia.talk.baseui.widgets.NavigationBarNew clNavBar;

  @NonNull
  public final cn.cydevex.ui.widget.queryview.QueryListView2 qvTransitionDetail;

  /**
   * Expects views already cast by the subclass from slots 1 and 2.
   */
  protected FragmentMyWalletBinding(Object _bindingComponent, View _root, int _localFieldCount, com.obvalia.talk.baseui.widgets.NavigationBarNew clNavBar, cn.cydevex.ui.widget.queryview.QueryListView2 qvTransitionDetail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clNavBar = clNavBar;
    this.qvTransitionDetail = qvTransitionDetail;
  }
}
