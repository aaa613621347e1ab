package cn.weldalor.push.service;

import android.util.Log;

import cn.weldalor.push.client.PushManager;

/**
 * Push log: printed only while PushManager.debugEnabled is set. With arguments the message is a
 * String.format pattern.
 */
public final class L {
    private static final String TAG = "push";

    private L() {
    }

    public static void i(String msg, Object... args) {
        if (!PushManager.debugEnabled) {
            return;
        }
        Log.i(TAG, args == null || args.length == 0 ? msg : String.format(msg, args));
    }
}
