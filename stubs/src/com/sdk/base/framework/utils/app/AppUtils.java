package com.sdk.base.framework.utils.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the one-key sign-in SDK's app helper: isFirstLogin is true the first time it is
 * asked on this install and false after.
 */
public final class AppUtils {
    private static final String PREFS = "sdk_base_app";
    private static final String KEY_LOGGED_IN = "logged_in";

    private AppUtils() {
    }

    public static boolean isFirstLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean first = !prefs.getBoolean(KEY_LOGGED_IN, false);
        if (first) {
            prefs.edit().putBoolean(KEY_LOGGED_IN, true).apply();
        }
        return first;
    }
}
