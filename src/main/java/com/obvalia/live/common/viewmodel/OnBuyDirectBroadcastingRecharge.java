package com.obvalia.live.common.viewmodel;

/**
 * The recharge choices of a live-cast purchase: go and recharge the given amount, or cancel.
 */
public interface OnBuyDirectBroadcastingRecharge {
    void onRecharge(double amount);

    void onCancelRecharge();
}
