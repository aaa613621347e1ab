/*
 * Hosts a two-tab pager and runs the make-up check-in flow from the nav bar's right button. The
 * first tab is a CheckInShareFragment, and the second is a web fragment loaded from a rating URL
 * built from the user id and app type. The base activity's hooks share state: getViews fills the
 * fragments array, initData fills the titles, initViews uses both to build the adapter and
 * indicator, and registerListeners links the indicator and pager. The make-up flow asks
 * CheckInOperation how many check-ins were missed, confirms the cost in a dialog and submits it.
 * When a recharge is needed, it opens a recharge screen whose successful result restarts the flow.
 */
package com.rendavel.rating.customer;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.cydevex.ui.widget.ViewPagerFixed;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.rating.R;
import com.rendavel.rating.customer.operation.CheckInOperation;
import com.rendavel.rating.databinding.ActivityShareCheckInRecordBinding;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.profile.CustomerAccountProfile;
import com.obvalia.baselogic.FragmentSelector;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator;
import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.dialog.SDAlertDlg;

@Route(path = "/rating/check_in")
public class CheckInShareRecordActivity extends BaseBindingActivity<RendaVelViewModel, ActivityShareCheckInRecordBinding> {

    private FragmentPagerAdapter adapter;
    private ViewPagerIndicator indicator;
    private ViewPagerFixed viewPager;
    /**
     * The titles array length fixes the tab count, and fragments takes its size from it, so both
     * hold two entries.
     */
    private final String[] titles = new String[2];

    private final Fragment[] fragments = new Fragment[titles.length];

    private void selectPage(int position) {
        // Positions at or past the adapter count are ignored instead of being passed to the pager.
        if (adapter.getCount() > position) {
            viewPager.setCurrentItem(position, true);
        }
    }

    private void openRechargeIfConfirmed(int amount, boolean confirmed) {
        if (confirmed) {
            // Request code 1000 is the one onActivityResult checks to restart the make-up flow;
            // the amount travels as a double.
            ARouter.getInstance().build("/pay/recharge/activity")
                    .withDouble("amount", amount).navigation(this, 1000);
        }
    }

    private void showRechargeDialog(String dialogMessage, int amount) {
        // The dialog callback forwards the user's choice, and only a confirmation opens the
        // recharge screen.
        SDAlertDlg.showDlg(dialogMessage, this, confirmed -> openRechargeIfConfirmed(amount, confirmed))
                .setConfirmText(getString(R.string.Z))
                .setConfirmColor(R.color.a);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.h;
    }

    @Override
    protected void getViews() {
        indicator = findViewById(R.id.P);

        viewPager = findViewById(R.id.P0);

        fragments[0] = CheckInShareFragment.newInstance("My_Collection");
        // The web fragment is resolved through ARouter and cast; the url format receives the user
        // id and the app type in that order.
        fragments[1] = (Fragment) ARouter.getInstance().build("/webview/web/fragment/palfishwebview")
                .withBoolean("fragmentShowNavBar", false)
                .withString("url", String.format(RendaVelAppUrlSuffix.kCheckInRating.value(),
                        AccountImpl.getImpl().getUserId(), AppInstanceHelper.getInstance().getAppType()))
                .navigation();
    }

    @Override
    protected boolean initData() {
        titles[0] = getString(R.string.o);
        titles[1] = getString(R.string.x);
        return true;
    }

    @Override
    protected void initViews() {
        mBindingView.b.setRightTextColor(
                getResources().getColor(R.color.l));
        mBindingView.b.setRightText(getString(R.string.k));

        indicator.setTitles(titles);
        indicator.setIndicatorColor(getResources().getColor(R.color.d));

        adapter = getFragmentAdapter(new FragmentSelector() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public long getItemId(int position) {
                // Each position doubles as its item id, so each tab keeps a fixed id.
                return position;
            }

            @Override
            public int getItemPosition(Object any) {
                return -1;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }
        });

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both checks are needed, so only a successful recharge reopens the flow, with fresh
        // numbers from CheckInOperation; any other result or request code does nothing here.
        if (RESULT_OK == resultCode && 1000 == requestCode) {
            onNavBarRightViewClick();
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        UMAnalyticsHelper.onEvent(this, "My_Collection", "补打卡按钮点击");
        CheckInOperation.getMissCheckInLength(AccountImpl.getImpl().getUserId(), new CheckInOperation.OnGetMissCheckInLength() {
            @Override
            public void onError(String error) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(error);
            }

            @Override
            public void onMissCheckInLength(final int missCheckInLength, final int unitPrice,
                                            final int charmPoint) {
                // Zero missed check-ins ends the flow with a toast and no dialog.
                if (missCheckInLength == 0) {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.n);
                    return;
                }

                String action = getString(R.string.l, FormatUtils.formatMoney(unitPrice), missCheckInLength);
                String charmText = Integer.toString(charmPoint);
                String resultValue = getString(R.string.m, charmText);
                String message = action + resultValue;
                // The highlight starts at the length of action plus the index of charmText in
                // resultValue. For a 20-character action with charmText at index 3 of resultValue,
                // coloring starts at character 23 and runs for the length of charmText.
                SDAlertDlg.showDlg(SpanUtils.setColorSpan(
                        action.length() + resultValue.indexOf(charmText),
                        charmText.length(), message,
                        getResources().getColor(R.color.d)),
                        CheckInShareRecordActivity.this, ok -> confirmMissCheckIn(missCheckInLength, unitPrice, ok))
                        .setConfirmColor(R.color.a);
            }

            private void confirmMissCheckIn(int missCheckInLength, final int unitPrice, final boolean ok) {
                // Nothing is submitted when the dialog is declined.
                if (ok) {
                    CheckInOperation.setMissCheckIn(AccountImpl.getImpl().getUserId(), missCheckInLength, unitPrice,
                            new CheckInOperation.OnSetMissCheckIn() {
                                @Override
                                public void onSuccess() {
                                    UMAnalyticsHelper.onEvent(CheckInShareRecordActivity.this, "My_Collection", "补打卡成功");
                                    // The profile is requested again after a successful make-up
                                    // check-in.
                                    CustomerAccountProfile.getInstance().requestProfile();
                                }

                                @Override
                                public void onError(String error) {
                                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(error);
                                }

                                @Override
                                public void onRechargeNeeded(String error) {
                                    // The recharge dialog is offered the unit price as its amount.
                                    showRechargeDialog(error, unitPrice);
                                }
                            });
                }
            }
        });
    }

    @Override
    protected void registerListeners() {
        // Indicator taps move the pager and pager scrolls move the indicator, keeping the two in
        // step.
        indicator.setOnItemClick(this::selectPage);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                indicator.onScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Only switching to the second, web tab is tracked.
                if (position == 1) {
                    UMAnalyticsHelper.onEvent(CheckInShareRecordActivity.this, "My_Collection", "榜单Tab点击");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
