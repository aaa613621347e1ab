/*
 * Shows the coupons carried inside a combined coupon as a list with no selection. launch packs the
 * coupon list and the trade type's int value into the Intent. initData reads both back, builds a
 * TradeCouponList and fills it, and initViews binds that list to a CouponAdapter, so initViews
 * relies on initData having stored tradeCouponList. The nav bar's right button logs an event and
 * opens the coupon rules web page.
 */
package com.obvalia.pay.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.pay.R;
import com.obvalia.pay.coupon.model.Coupon;
import com.obvalia.pay.coupon.model.TradeCouponList;
import com.obvalia.pay.databinding.ActivitySelectCouponBinding;
import com.obvalia.talk.baseservice.coupon.TradeCouponType;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

import java.util.ArrayList;

public class CombinedCouponDetailActivity extends BaseBindingActivity<RendaVelViewModel, ActivitySelectCouponBinding> {

    /**
     * Built in initData and shared with the adapter and the list view; it stays null when the
     * extra holds no coupons.
     */
    private TradeCouponList tradeCouponList;

    private ArrayList getCouponsExtra() {
        // From API 33 the typed overload checks the class; older releases read the raw
        // Serializable and return null for anything that is not an ArrayList.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return getIntent().getSerializableExtra("coupons", ArrayList.class);
        } else {
            Object extra = getIntent().getSerializableExtra("coupons");
            if (extra instanceof ArrayList) {
                return (ArrayList) extra;
            }
            return null;
        }
    }

    public static void launch(Context context, TradeCouponType tradeType, ArrayList couponList
    ) {
        Intent it = new Intent(context, CombinedCouponDetailActivity.class);
        it.putExtra("coupons", couponList);
        it.putExtra("trade_type", tradeType.getValue());
        context.startActivity(it);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_coupon;
    }

    @Override
    protected boolean initData() {
        ArrayList<Coupon> coupons = CouponExtraResolver.resolve(getCouponsExtra());
        // An absent or empty coupon list ends setup with false, before any TradeCouponList is
        // built.
        if (coupons == null || coupons.isEmpty()) {
            return false;
        }

        // The trade type falls back to BUY_COURSE when the Intent carries no trade_type.
        tradeCouponList = new TradeCouponList(
                TradeCouponType.Companion.fromValue(
                        getIntent().getIntExtra("trade_type", TradeCouponType.BUY_COURSE.getValue())), 0, 0L);

        for (Coupon coupon : coupons) {
            tradeCouponList.addItemNotCombine(coupon);
        }

        return true;
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void initViews() {
        mBindingView.navBar.setTitle(getString(R.string.combined_coupon_detail_title));
        // Mode 0 with no selected coupon and no check marks; no select listener is set, so tapping
        // a row does nothing here.
        CouponAdapter couponAdapter = new CouponAdapter(this, tradeCouponList, 0, null);
        couponAdapter.setShowCheck(false);
        // The list comes only from Intent data, so pull-down refresh is turned off.
        mBindingView.couponListView.disablePullDownRefresh();
        mBindingView.couponListView.init(tradeCouponList, couponAdapter);
    }


    @Override
    public void onBackPressed() {
        UMAnalyticsHelper.onEvent(this, "SelectCouponPage", "返回按钮点击");
        super.onBackPressed();
    }

    @Override
    protected void onNavBarRightViewClick() {
        UMAnalyticsHelper.onEvent(this, "MyCouponsPage", "优惠券使用规则按钮点击");
        RouterConstants.INSTANCE.openWebPage(this, RendaVelAppUrlSuffix.kCouponUrl.url(), new Param());
    }
}
