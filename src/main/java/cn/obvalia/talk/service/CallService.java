/*
 * Keeps a foreground notification up while a call is in progress. onCreate posts an ongoing
 * notification that opens the call screen, and onDestroy removes it. Binding returns a plain
 * Binder, so clients get no methods through it.
 */
package cn.obvalia.talk.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.obvalia.talk.baseui.base.BaseApp;

import lib.app.talk.StringRes;
import lib.app.talk.notification.intent.NotificationIntents;
import lib.im.chat.notification.NotificationUtils;

public class CallService extends Service {
    private Binder binder = new Binder();

    public void showForegroundNotification() {
        Context context = BaseApp.getApplication();
        String title = context.getString(StringRes.app_name);
        String info = context.getString(StringRes.call_session_status_in_call);

        // The same constant is the notification id passed to startForeground below, so both refer
        // to this one notification.
        PendingIntent action = NotificationIntents.getPendingIntent(
                1441120616, NotificationIntents.Target.kCallActivity, null);

        Notification notification = NotificationUtils.build(BaseApp.getApplication(),
                BaseApp.getInstance().appIconResId(), title, info, action, title, info, false, false, false);

        // Assigning replaces any flags NotificationUtils set; the result cannot be swiped away and
        // is shown as ongoing.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_FOREGROUND_SERVICE;

        startForeground(1441120616, notification);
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
        // Passing true also removes the notification posted in onCreate.
        stopForeground(true);
    }

}
