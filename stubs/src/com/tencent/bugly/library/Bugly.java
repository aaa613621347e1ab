// Stands in for the Bugly crash-report SDK's entry (com.tencent.bugly.library, not on Maven
// Central): its server can't be had, so it keeps the settings and user data and sends nothing.
// init answers false without an app id, as the SDK does.
package com.tencent.bugly.library;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class Bugly {
    private static BuglyBuilder builder;
    private static String userId = "";
    private static final Map<String, String> userData = new HashMap<>();

    private Bugly() {
    }

    public static boolean init(Context context, BuglyBuilder buglyBuilder) {
        if (buglyBuilder == null || buglyBuilder.appId == null || buglyBuilder.appId.isEmpty()) {
            return false;
        }
        builder = buglyBuilder;
        return true;
    }

    public static void updateUserId(Context context, String id) {
        userId = id;
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }
}
