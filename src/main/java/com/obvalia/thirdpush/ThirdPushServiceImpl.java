/*
 * Exposes the push setup as a ThirdPushService routed through ARouter. initThirdPush runs
 * ThirdPushManager.initPush. handleThirdPushIntent passes an incoming intent first to PushChecker,
 * then to PushNotiyCallback. init does nothing.
 */
package com.obvalia.thirdpush;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.talk.baseservice.service.ThirdPushService;

/**
 * 类说明：第三方推送service实现
 */
@Route(path = "/baseui/third/push/service",
        name = "初始化ThirdPushManager")
public class ThirdPushServiceImpl implements ThirdPushService {


    @Override
    public void init(Context context) {

    }

    @Override
    public void handleThirdPushIntent(Intent intent) {
        PushChecker.checkIntent(intent);
        PushNotiyCallback.INSTANCE.handleNotiyCallbackParam(intent);
    }

    @Override
    public void initThirdPush(Application application) {
        ThirdPushManager.initPush(application);
    }
}
