package com.obvalia.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.talk.baseservice.route.RouterConstants;

/**
 * The settings screen that the my page and the profile open on phones: hosts the settings page
 * (SettingFragment), which pads open in place, with the extras the route was opened with.
 */
@Route(path = RouterConstants.RENDAVEL_SETTINGS_ACTIVITY_SET)
public class SettingActivity extends RendaVelBaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.settings_activity_setting;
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
        Fragment page = (Fragment) ARouter.getInstance().build(RouterConstants.TALK_MY_FRAGMENT_SETTING).with(arguments).navigation();
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, page).commit();
    }

    @Override
    protected void registerListeners() {

    }
}
