package com.obvalia.talk.baseservice.service;

import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 第三方推送相关的接口
 */
public interface ThirdPushService extends IProvider {

    /**
     * 初始化第三方推送
     */
    void initThirdPush(Application application);

    /**
     * 处理外部第三方推送的intent
     */
    void handleThirdPushIntent(Intent intent);

}
