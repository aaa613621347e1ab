/*
 * Runs as a foreground service while a call is active. On creation it posts an ongoing
 * notification that cannot be cleared and whose tap opens the call activity, and on destruction
 * that notification is removed. Binding returns a plain Binder with no added methods, so binding
 * gives clients nothing to call.
 */
package com.rendavel.freetalk.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import cn.weldalor.im.util.NotificationBuilder;

import com.rendavel.freetalk.R;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.ActivityType;
import com.obvalia.baselogic.utils.ActivityIntentUtil;

public class CallService extends Service {

    private final Binder binder = new Binder();
    private NotificationBuilder notificationBuilder;

    public void showForegroundNotification() {
        Context context = BaseApp.getApplication();
        String title = context.getString(R.string.b);
        String content = context.getString(R.string.t);

        // The builder is created once and reused, so later calls only refresh the title and
        // content and keep the original start time.
        if (notificationBuilder == null) {
            // The same id is used for the notification and its pending intent, so a repeat call
            // replaces the shown notification rather than adding another.
            notificationBuilder = new NotificationBuilder(context, 1441120616, true)
                    .setFlag(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE)
                    .setSmallIcon(BaseApp.getInstance().appIconResId())
                    .setContentIntent(ActivityIntentUtil.INSTANCE
                            .getPendingIntent(1441120616, ActivityType.kCallActivity, null))
                    .setStartTime(System.currentTimeMillis(), true)
                    .setTicker(content);
        }
        notificationBuilder.setTitle(title)
                .setContent(content);
        // API 29 and above take the typed overload, which declares this as a phone-call foreground
        // service.
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(1441120616, notificationBuilder.getNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
        } else {
            startForeground(1441120616, notificationBuilder.getNotification());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showForegroundNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // true also removes the notification that startForeground posted.
        stopForeground(true);
    }
}
