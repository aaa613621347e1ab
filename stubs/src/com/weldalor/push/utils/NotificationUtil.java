// Stands in for the vendor push SDK's NotificationUtil: whether the app may show notifications.
package com.weldalor.push.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public final class NotificationUtil {
    private NotificationUtil() {
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
