package com.obvalia.talk.baseservice.service;

import android.app.Application;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 推送相关服务
 */
public interface PushService extends IProvider {

    /**
     * 初始化推送内容
     */
    void initPush(Application application);


    /**
     * 注册推送的Token
     */
    void registerPushToken();

}
