/*
 * Shows a live-cast income summary built from the "enrolls", "rewardcn" and "income" intent
 * extras, each defaulting to 0 when absent. initViews writes an enroll-and-reward line and a
 * total-income line in which the amount, the money unit followed by formatIncome's result, is
 * recolored and set to 24sp. registerListeners connects the rule text to onRuleClick, which
 * reports an analytics event and then opens the income-rules web page.
 */
package com.obvalia.live.common.income;

import android.view.View;

import java.text.DecimalFormatSymbols;

import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.livebroadcast.R;
import com.obvalia.livebroadcast.databinding.LivecastActivityDirectBroadcastingIncomeBinding;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.utils.AndroidPlatformUtil;

public class DirectBroadcastingIncomeActivity extends BaseBindingActivity<RendaVelViewModel, LivecastActivityDirectBroadcastingIncomeBinding> {
    @Override
    protected int getLayoutResId() {
        return R.layout.livecast_activity_direct_broadcasting_income;
    }

    @Override
    protected boolean initData() {
        return true;
    }

    private void onRuleClick(View v){
        // The event is reported before the web page opens.
        UMAnalyticsHelper.reportEvent(this, "tab_live_cast_income", "点击“直播收入规则”");
        RouterConstants.INSTANCE.openWebPage(this, RendaVelAppUrlSuffix.kDirectBroadcastingIncomeRole.value(), new Param());
    }

    /**
     * The "income" extra is in hundredths and is shown to one decimal place. For example, 12345
     * becomes "123.5", 12300 becomes "123.0" and then "123", and 0 becomes "0". String.format uses
     * the default locale, so the trailing zero is cut at that locale's decimal separator.
     */
    private String formatIncome(){
        int income = getIntent().getIntExtra("income", 0);
        String result = String.format("%.1f", income / 100.0);
        char separator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        if (result.endsWith("0") && result.indexOf(separator) >= 0) {
            result = result.substring(0, result.indexOf(separator));
        }
        return result;
    }

    @Override
    protected void initViews() {
        int enrollCount = getIntent().getIntExtra("enrolls", 0);
        int rewards = getIntent().getIntExtra("rewardcn", 0);
        // Two separately formatted strings are joined into one line with nothing between them.
        mBindingView.tvEnrollInfo.setText(getString(R.string.livecast_enroll_count, enrollCount) + getString(R.string.livecast_reward_count, rewards));
        String income = getString(R.string.money_unit) + formatIncome();
        String text = getString(R.string.livecast_total_income, income);
        // The span starts at the amount's first occurrence in the formatted text and covers its
        // length; if the template puts the amount after 6 characters, start is 6 and
        // income.length() characters are highlighted.
        int start = text.indexOf(income);
        CharSequence charSequence = SpanUtils.setColorAndSizeSpan(start, income.length(), text,
                getResources().getColor(R.color.livecast_income_highlight),
                AndroidPlatformUtil.spToPx(24, this));
        mBindingView.tvIncome.setText(charSequence);
    }

    @Override
    protected void registerListeners() {
        // The click listener is attached here, apart from initViews.
        mBindingView.tvIncomeRule.setOnClickListener(this::onRuleClick);
    }
}
