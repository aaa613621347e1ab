/*
 * Lets the user pick a coupon for a trade, or none, and returns the choice by posting an EventBus
 * event before finishing. Route arguments set the trade type, price, course owner and availability
 * filter, which build the list query. An optional JSON extra marks the coupon already chosen. A
 * header row offers the no-coupon option, and both the header and the list adapter report picks to
 * onCouponSelected.
 */
package com.obvalia.pay.coupon;

import android.text.TextUtils;

import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.queryview.QueryListView2;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.pay.R;
import com.obvalia.pay.coupon.model.Coupon;
import com.obvalia.pay.coupon.model.TradeCouponList;
import com.obvalia.talk.baseservice.coupon.CouponEventType;
import com.obvalia.talk.baseservice.coupon.TradeCouponType;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.utils.Event;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/pay/coupon/select")
public class SelectCouponActivity extends BaseBindingActivity<RendaVelViewModel, ViewDataBinding> implements CouponAdapter.OnCouponItemSelect {
    private QueryListView2 listView;
    private SelectCouponHeaderView headerView;
    private TradeCouponList couponList;
    @Autowired(name = "price")
    float price;
    @Autowired(name = "trade_type")
    int tradeType;
    @Autowired(name = "course_owner")
    long courseOwnerId;
    @Autowired(name = "available")
    int availableType;

    Coupon selectedCoupon;

    @Override
    protected int getLayoutResId() {
        return R.layout.c;
    }

    @Override
    protected void getViews() {
        listView = findViewById(R.id.J);
    }

    @Override
    protected boolean initData() {
        // Must run before the @Autowired fields are read on the next line.
        ARouter.getInstance().inject(this);
        // Scales price by 100 and truncates; for example, 12.5 becomes 1250, and any fraction left
        // after scaling is dropped.
        couponList = new TradeCouponList(TradeCouponType.Companion.fromValue(tradeType),
                (int)(price * 100), courseOwnerId);
        couponList.setGType(availableType);

        //初始化已经选择了的优惠券
        String coupon = getIntent().getStringExtra("coupon");
        // A missing or empty extra, or JSON that fails to parse, leaves selectedCoupon null, which
        // the header shows with its no-coupon mark checked.
        if (!TextUtils.isEmpty(coupon)) {
            try {
                JSONObject jsonObject = new JSONObject(coupon);
                selectedCoupon = new Coupon().parse(jsonObject);
            } catch (JSONException e) {
            }
        }
        headerView = new SelectCouponHeaderView(this, selectedCoupon);
        return true;
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void initViews() {
        // The preselected coupon goes to the adapter, and both the adapter and the header send
        // picks to this activity.
        CouponAdapter adapter = new CouponAdapter(this, couponList, 0,
                selectedCoupon);
        adapter.setShowCheck(true);
        adapter.setItemSelectListener(this);
        headerView.setItemSelectListener(this);
        // The header is added before init, so it sits above the coupon rows.
        listView.getRefreshableView().addHeaderView((headerView.getView()));
        listView.init(couponList, adapter);
        listView.refresh();
    }

    @Override
    public void onCouponSelected(Coupon coupon) {
        // The analytics differ by case: null logs the no-coupon pick, and a coupon whose id
        // differs from the preselected one logs a switch. Picking the preselected coupon again
        // logs nothing. The event is still posted in every case, with null meaning no coupon.
        if (coupon == null) {
            UMAnalyticsHelper.onEvent(this, "SelectCouponPage", "\u9009\u62e9\u4e0d\u4f7f\u7528\u4f18\u60e0\u5238");
        } else if (selectedCoupon == null || selectedCoupon.getCouponId() != coupon.getCouponId()) {
            UMAnalyticsHelper.onEvent(this, "SelectCouponPage", "\u5176\u4ed6\u4f18\u60e0\u5238\u5207\u6362\u70b9\u51fb");
        }
        Event event = new Event(CouponEventType.kEventSelectCoupon);
        event.setData(coupon);
        // Posted before finish so subscribers receive the choice; no result intent is returned.
        EventBus.getDefault().post(event);
        finish();
    }

    @Override
    public void onBackPressed() {
        UMAnalyticsHelper.onEvent(this, "SelectCouponPage", "\u8fd4\u56de\u6309\u94ae\u70b9\u51fb");
        super.onBackPressed();
    }

    @Override
    protected void onNavBarRightViewClick() {
        UMAnalyticsHelper.onEvent(this, "MyCouponsPage", "\u4f18\u60e0\u5238\u4f7f\u7528\u89c4\u5219\u6309\u94ae\u70b9\u51fb");
        RouterConstants.INSTANCE.openWebPage(this, RendaVelAppUrlSuffix.kCouponUrl.value(), new Param());
    }
}
