/*
 * Starts an activity for a result only when something can handle the intent, and reports whether
 * it was started.
 */
package com.rendavel.classroom.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.obvalia.utils.AndroidPlatformUtil;

import java.util.List;

public class ActivityHelper {

    public static boolean startActivityIfResolvable(
            Activity activity, Intent intent,
            int requestCode) {
        if (activity == null || intent == null) {
            return false;
        }

        PackageManager packageManager = activity.getPackageManager();
        // With a package manager, the intent is launched only if an activity resolves for it; an
        // empty or null list returns false without trying.
        if (packageManager != null) {
            List components =
                    AndroidPlatformUtil.queryIntentActivities(
                            packageManager, intent);
            if (components != null
                    && components.size() > 0) {
                activity.startActivityForResult(intent, requestCode);
                return true;
            }
        } else {
            // Without a package manager nothing can be checked, so the launch is attempted and any
            // throwable becomes false.
            try {
                activity.startActivityForResult(intent, requestCode);
                return true;
            } catch (Throwable throwable) {
                return false;
            }
        }

        return false;
    }
}
