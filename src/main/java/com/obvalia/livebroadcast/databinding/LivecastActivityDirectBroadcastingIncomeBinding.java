package com.obvalia.livebroadcast.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for a live cast's income page: the enroll and reward counts, the total and the rules link.
 */
public abstract class LivecastActivityDirectBroadcastingIncomeBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvEnrollInfo;

    @NonNull
    public final TextView tvIncome;

    @NonNull
    public final TextView tvIncomeRule;

    protected LivecastActivityDirectBroadcastingIncomeBinding(Object bindingComponent, View root, int localFieldCount, TextView tvEnrollInfo, TextView tvIncome, TextView tvIncomeRule) {
        super(bindingComponent, root, localFieldCount);
        this.tvEnrollInfo = tvEnrollInfo;
        this.tvIncome = tvIncome;
        this.tvIncomeRule = tvIncomeRule;
    }
}
