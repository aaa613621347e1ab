/*
 * Shows the user's current coupons, with actions to redeem a code or share for a bonus. initData
 * creates the CouponList, and initViews binds it to a mode 0 CouponAdapter, starts the first load
 * and toggles the empty view on each list update. A kCouponExchangeSuccess event, which
 * CouponExchangeActivity posts after a redeem, makes the list reload. Navigation goes through the
 * fragment transactor when one is present.
 */
package com.obvalia.pay.coupon;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix;
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix;
import com.obvalia.baselogic.fragment.BaseFragment;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.pay.R;
import com.obvalia.pay.coupon.model.CouponList;
import com.obvalia.pay.databinding.PayViewCouponAvailableFragmentBinding;
import com.obvalia.talk.baseservice.coupon.CouponEventType;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;
import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.Event;
import com.obvalia.utils.Util;

@Route(path = "/pay/coupon/fragment/mycoupon/available")
public class MyCouponAvailableFragment extends BaseFragment<PayViewCouponAvailableFragmentBinding>
        implements View.OnClickListener {

    private CouponList couponList;
    @Override
    protected boolean initData() {
        // Injects route arguments into this fragment before the list is created.
        ARouter.getInstance().inject(this);
        couponList = new CouponList(0);
        return true;
    }

    @Override
    protected void initViews() {
        // Registered before refresh, so the first load already updates the empty view.
        couponList.registerOnListUpdateListener(this::updateEmptyView);
        // The list itself takes focus ahead of its rows.
        dataBindingView.couponListView.getRefreshableView()
                .setDescendantFocusability(
                        ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        CouponAdapter couponAdapter = new CouponAdapter(getActivity(), couponList, 0);
        dataBindingView.couponListView.init(couponList, couponAdapter);
        dataBindingView.couponListView.refresh();
        dataBindingView.btnExchange.setOnClickListener(this);
        dataBindingView.btnShareBonus.setOnClickListener(this);

        dataBindingView.navBar.setBackViewClickListener(v -> {
            goBack(v);
        });
    }

    private void updateEmptyView() {
        // Zero items shows the empty view; any item hides it.
        if (couponList.itemCount() == 0) {
            dataBindingView.emptyView.setVisibility(View.VISIBLE);
        } else {
            dataBindingView.emptyView.setVisibility(View.GONE);
        }
    }

    private void goBack(View v) {
        // With a transactor the fragment reports RESULT_OK with no data; otherwise the host
        // activity handles back.
        if (getMFragmentTransactor() != null) {
            getMFragmentTransactor().transactBack(Activity.RESULT_OK, null);
        } else if (getMActivity() != null) {
            getMActivity().onBackPressed();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pay_view_coupon_available_fragment;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.btn_exchange == viewId) {
            // Without a transactor no screen opens, but the click is still logged.
            if (getMFragmentTransactor() != null) {
                // 跳到优惠券兑换界面
                getMFragmentTransactor().transactActivity("/pay/coupon/activity/exchange", new Param());
            }

            UMAnalyticsHelper.onEvent(getActivity(), "MyCouponsPage", "兑换优惠券按钮点击");
        } else if (R.id.btn_share_bonus == viewId) {
            String link;
            // Singapore builds use their own bonus URL. Otherwise a referral value from online
            // config, when set, is appended to the share URL prefix, and an empty value falls back
            // to the default bonus URL.
            if (AppInstanceHelper.getInstance().isSingaporeMath()) {
                link = RendaVelAppUrlSuffix.kBonusUrl_Singapore.url();
            } else {
                String referralcupon = OnlineConfig.getInstance().getString("mine_account_coupon_referral");
                link = TextUtils.isEmpty(referralcupon) ? RendaVelAppUrlSuffix.kBonusUrl_J.url() :
                        RendaVelShareUrlSuffix.shareUrlPrefix(false) + referralcupon;
            }
            if (getMFragmentTransactor() != null) {
                getMFragmentTransactor().transactActivity(link, new Param());
            }
            UMAnalyticsHelper.reportEvent(getMActivity(), false, 2,
                    Util.getTrackExtra(), "1.2_A514470_page.2_Default_area.2_A512742_ele");

            UMAnalyticsHelper.onEvent(getActivity(), "MyCouponsPage", "分享得奖励按钮点击");
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        if (CouponEventType.kCouponExchangeSuccess == event.getType()) {
            // Guards against an event arriving before initData has created the list.
            if (couponList != null) {
                couponList.refresh();
            }
        }
    }

    @Override
    public NavigationBarNew getNavBar() {
        return dataBindingView.navBar;
    }
}
