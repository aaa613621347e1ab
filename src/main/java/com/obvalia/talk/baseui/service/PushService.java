/*
 * An ARouter provider contract whose single method sets up push handling.
 */
package com.obvalia.talk.baseui.service;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface PushService extends IProvider {

    void initPush();
}
