/*
 * Registers the app with WeChat through WeChatHelper on every broadcast it receives, without
 * reading the intent.
 */
package cn.obvalia.talk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvalia.talk.baseui.utils.wechat.WeChatHelper;

/**
 * 微信注册
 */
public class WeiXinPayAppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WeChatHelper.registerApp();
    }
}
