/*
 * Builds a landing page with a shadowed card and two entries. One entry opens the coupon activity;
 * the other opens a code-key page whose target depends on the app variant. All setup happens in
 * initViews, and this page has no data step.
 */
package com.obvalia.pay.coupon;

import android.view.View;

import cn.cydevex.ResourcesUtils;
import cn.wj.android.shadow.ShadowDrawable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix;
import com.obvalia.baselogic.fragment.BaseFragment;
import com.obvalia.log.Param;
import com.obvalia.pay.R;
import com.obvalia.pay.databinding.FragmentMyCouponPlusBinding;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.utils.AppInstanceHelper;

@Route(path = "/pay/coupon/fragment/mycoupon/plus")
public class MyCouponPlusFragment extends BaseFragment<FragmentMyCouponPlusBinding> {

    @Override
    protected int getLayoutResId() {
        return R.layout.h;
    }

    @Override
    public View getNavBar() {
        return dataBindingView.navBar;
    }

    @Override
    protected void initViews() {
        // Draws the shadow around shadowContainer. The fill color, corner radius, shadow color and
        // blur come from resources, and the shadow is offset only downward because the x offset is
        // 0.
        new ShadowDrawable.Builder(dataBindingView.shadowContainer)
                .setColor(ResourcesUtils.getColor(getContext(), R.color.l))
                .setCornerRadius((int) ResourcesUtils.getDimension(getContext(), R.dimen.c))
                .setShadowColor(ResourcesUtils.getColor(getContext(), R.color.a))
                .setShadowRadius((int) ResourcesUtils.getDimension(getContext(), R.dimen.a))
                .setOffsetX(0)
                .setOffsetY((int) ResourcesUtils.getDimension(getContext(), R.dimen.b))
                .apply();

        // Uses the same color resource as the card fill.
        dataBindingView.navBar.setTitleTextColor(ResourcesUtils.getColor(getContext(),
                R.color.l));

        // Opens the coupon screen and passes closeCouponPlus=true as a route argument.
        dataBindingView.couponEntry.setOnClickListener(view ->
                ARouter.getInstance().build("/pay/coupon/mycoupon")
                        .withBoolean("closeCouponPlus", true).navigation()
        );
        dataBindingView.codeKeyEntry.setOnClickListener(view -> openCodeKeyPage(view));
    }

    private void openCodeKeyPage(View v) {
        // Kid builds open a web page made from the share base URL plus a fixed path and config id.
        // Other builds open the coupon activity routed to the course fragment.
        if (AppInstanceHelper.getInstance().isTalkKid()) {
            RouterConstants.INSTANCE.openWebPage(getMActivity(),
                    RendaVelShareUrlSuffix.baseUrl(false) + "/kid/weldalor-enlish-landing/codekey/"
                            + "?configID=WELDALOR_WEB_CODEKEY_DEFAULT", new Param());
        } else {
            ARouter.getInstance().build("/pay/coupon/mycoupon")
                    .withString("fragmentRoute", "/pay/coupon/fragment/mycoupon/course")
                    .navigation();
        }
    }
}
