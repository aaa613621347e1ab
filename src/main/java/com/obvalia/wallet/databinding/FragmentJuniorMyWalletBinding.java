/*
 * Declares the five views the junior wallet screen reaches directly: the navigation bar, the
 * balance card and its balance text, the text held in tvRecharge, and the transitionDetailView
 * query list. The generated subclass stores them once from its constructor.
 */
package com.obvalia.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout R.layout.c: the views its screen looks up.
 */
public abstract class FragmentJuniorMyWalletBinding extends ViewDataBinding {
  @NonNull
  public final com.obvalia.talk.baseui.widgets.NavigationBarNew clNavBar;

  @NonNull
  public final android.view.View balanceCard;

  @NonNull
  public final android.widget.TextView tvBalance;

  @NonNull
  public final android.widget.TextView tvRecharge;

  @NonNull
  public final cn.cydevex.ui.widget.queryview.QueryListView2 transitionDetailView;

  /**
   * Takes views already cast by the subclass from slots 1 to 5; the fields are final, so they stay
   * fixed for the life of the binding.
   */
  protected FragmentJuniorMyWalletBinding(Object _bindingComponent, View _root, int _localFieldCount, com.obvalia.talk.baseui.widgets.NavigationBarNew clNavBar, android.view.View balanceCard, android.widget.TextView tvBalance, android.widget.TextView tvRecharge, cn.cydevex.ui.widget.queryview.QueryListView2 transitionDetailView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clNavBar = clNavBar;
    this.balanceCard = balanceCard;
    this.tvBalance = tvBalance;
    this.tvRecharge = tvRecharge;
    this.transitionDetailView = transitionDetailView;
  }
}
