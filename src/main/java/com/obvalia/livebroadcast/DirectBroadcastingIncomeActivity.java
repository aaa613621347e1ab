/*
 * Shows a live broadcast's enrollment and reward counts and its income, all taken from the
 * "enrolls", "rewardcn" and "income" intent extras, with the income amount highlighted inside its
 * title. A tap on the rules label logs an event and opens the income rules web page.
 */
package com.obvalia.livebroadcast;

import android.widget.TextView;

import java.text.DecimalFormatSymbols;

import androidx.databinding.ViewDataBinding;

import com.obvalia.talk.baseui.utils.span.SpanStyler;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.event.EventListener;

import com.platform.stat.StatisticsUtil;
import com.platform.net.JsonResult;
import com.platform.ui.base.activity.BaseActivity;
import com.platform.ui.base.web.WebUrlType;
import com.platform.ui.base.web.WebRouter;
import com.platform.ui.base.viewmodel.BroadcastingPresenter;

public class DirectBroadcastingIncomeActivity extends BaseActivity<BroadcastingPresenter, ViewDataBinding>
        implements EventListener {

    private TextView mTvIncomeRole;
    private TextView mTvEnrolls;
    private TextView mTvIncome;


    @Override
    protected int getLayoutResId() {
        return R.layout.livecast_activity_direct_broadcasting_income;
    }

    @Override
    protected void getViews() {
        mTvIncomeRole = findViewById(R.id.tvIncomeRole);
        mTvEnrolls = findViewById(R.id.tvEnrolls);
        mTvIncome = findViewById(R.id.tvIncome);
    }

    @Override
    protected void initViews() {
        // Both counts default to 0 when the extra is missing, and the two formatted strings are
        // joined with no separator.
        mTvEnrolls.setText(getString(R.string.direct_broadcasting_income_enrolls, getIntent().getIntExtra("enrolls", 0))
                + getString(R.string.direct_broadcasting_income_rewards, getIntent().getIntExtra("rewardcn", 0)));

        String rmb = getString(R.string.rmb_unit) + formatIncome();

        String title = getString(R.string.direct_broadcasting_income, rmb);
        // The amount's position in the formatted title is found by search, so the highlight covers
        // exactly the currency sign and the amount.
        int start = title.indexOf(rmb);

        // The highlight uses the main yellow colour at 24sp.
        CharSequence textStyle = SpanStyler.highlight(start, rmb.length(), title,
                getResources().getColor(R.color.main_yellow), AndroidVersion.spToPx(24f, this));

        mTvIncome.setText(textStyle);
    }

    // income is passed in cents; a trailing ".0" is dropped
    private String formatIncome() {
        // Example: 12300 cents gives "123.0", which is cut at the separator to "123"; 12350 gives
        // "123.5" and is kept.
        String income = String.format("%.1f", getIntent().getIntExtra("income", 0) / 100.0);
        // The separator comes from the default locale, the same one String.format used, so a comma
        // separator is matched as well.
        char separator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        if (income.endsWith("0") && income.indexOf(separator) >= 0){
            int index = income.indexOf(separator);
            income = income.substring(0, index);
        }
        return income;
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void registerListeners() {
        mTvIncomeRole.setOnClickListener(v -> {
           StatisticsUtil.onEvent(this, "tab_live_cast_income", "点击“直播收入规则”");
           WebRouter.UrlOpener.open(this, WebUrlType.kDirectBroadcastingIncomeRole.getUrl(), new JsonResult());
        });
    }
}
