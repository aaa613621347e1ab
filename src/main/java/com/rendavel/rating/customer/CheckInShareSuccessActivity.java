/*
 * Shows a titled screen holding one CheckInShareFragment, created with its own analytics event
 * name, and calls refresh on FunctionNotify when the views are set up.
 */
package com.rendavel.rating.customer;

import com.rendavel.rating.R;
import com.rendavel.rating.databinding.ActivityShareCheckInSuccessBinding;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.utils.FunctionNotify;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

public class CheckInShareSuccessActivity extends BaseBindingActivity<RendaVelViewModel, ActivityShareCheckInSuccessBinding> {
    private CheckInShareFragment shareFragment;

    @Override
    protected int getLayoutResId() {
        return R.layout.i;
    }

    @Override
    protected void getViews() {
        shareFragment = CheckInShareFragment.newInstance("table_share_check_in");
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void initViews() {
        mBindingView.c.setTitle(getString(R.string.D));
        FunctionNotify.getInstance().refresh();

        // Relies on getViews having created shareFragment before initViews runs; replace swaps the
        // fragment in for whatever the container holds.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.k, shareFragment)
                .commit();
    }

    @Override
    protected void registerListeners() {

    }

}
