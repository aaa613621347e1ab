package com.obvalia.log.monitor;

import android.util.Log;

import com.obvalia.log.LogManager;
import com.obvalia.log.monitor.subscriber.MonitorLog;

/** Decides whether saved crash files may be sent, and sends them. */
public final class CrashUploadUtil {
    private CrashUploadUtil() {
    }

    /** Ready once the crash logger exists; callers check the storage permission before. */
    public static boolean checkReady(boolean needStorage) {
        return LogManager.getCrashLogger() != null;
    }

    /** Uploads the saved Java crash files. */
    public static void onUploadEnabled() {
        MonitorLog.uploadCrashFile(JavaCrashHandler.CRASH_TYPE,
                success -> Log.i("CrashUploadUtil", "crash upload finished: " + success));
    }

    /** Upload is off: the files stay until it is allowed. */
    public static void onUploadDisabled() {
        Log.i("CrashUploadUtil", "crash upload disabled");
    }
}
