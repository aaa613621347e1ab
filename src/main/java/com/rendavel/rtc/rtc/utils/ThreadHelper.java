/*
 * Posts runnables to a main-looper Handler that is created on first use. Callers on any thread get
 * their runnables run on the main thread in posting order, with postDelayed adding its delay
 * first.
 */
package com.rendavel.rtc.rtc.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs engine results and events on the main thread.
 */
public class ThreadHelper {
    private static Handler handler;

    private static Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }
}
