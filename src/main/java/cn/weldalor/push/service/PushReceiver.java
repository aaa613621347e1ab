/*
 * When push is enabled in PushConfig, starts PushService for any broadcast received, whatever its
 * action. Exceptions from the check or the start are caught, so onReceive always returns normally.
 */
package cn.weldalor.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import foundation.messaging.push.config.PushConfig;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        L.i("onReceive action: " + intent.getAction());
        try {
            if (PushConfig.isEnabled()) {
                context.startService(new Intent(context, PushService.class));
            }
        } catch (Exception e) {
        }
    }

}
