package com.obvalia.pay.pay;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.pay.R;
import com.obvalia.talk.baseservice.route.RouterConstants;

/**
 * The recharge screen that the wallet, course, live and call pages open: hosts the recharge page
 * (RechargeFragment) with the extras the route was opened with (an "amount" to top up).
 */
@Route(path = RouterConstants.PAY_RECHARGE_ACTIVITY)
public class RechargeActivity extends RendaVelBaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.pay_activity_recharge;
    }

    @Override
    protected void getViews() {

    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void initViews() {
        Bundle arguments = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        Fragment page = (Fragment) ARouter.getInstance().build(RouterConstants.PAY_RECHARGE_FRAGMENT).with(arguments).navigation();
        getSupportFragmentManager().beginTransaction().replace(R.id.recharge_container, page).commit();
    }

    @Override
    protected void registerListeners() {

    }
}
