package cn.weldalor.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.weldalor.push.client.PushManager;

/**
 * Hosts the push connection (MessageThread, which stays out of the build while the push server's
 * protocol classes are missing, so no connection is made). The service asks to be restarted by the
 * system only while keep-alive is on.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.i("PushService start, keepAlive: %s", PushManager.isKeepAlive());
        return PushManager.isKeepAlive() ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
