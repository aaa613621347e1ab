/*
 * Installs itself as the default uncaught-exception handler and keeps the one that was there
 * before, so existing crash handling still runs afterwards. The stack trace text is built once and
 * used both for the saved file and for TKLog.logCrash.
 */
package com.obvalia.log.monitor;

import android.util.Log;

import com.obvalia.log.LogManager;
import com.obvalia.log.TKLog;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches uncaught Java exceptions: writes each one to a file in the crash logger's "java" crash
 * folder (uploaded later by CrashUploadUtil), logs it through TKLog, then hands it to the handler
 * that was installed before.
 */
public class JavaCrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Also passed by CrashUploadUtil when uploading, so the folder written here and the one
     * uploaded from match.
     */
    public static final String CRASH_TYPE = "java";

    private static final JavaCrashHandler INSTANCE = new JavaCrashHandler();

    private Thread.UncaughtExceptionHandler previous;
    private boolean started;

    public static JavaCrashHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        // A second start would store this handler as its own previous one, and uncaughtException
        // would then call itself without end.
        if (started) {
            return;
        }
        started = true;
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            StringWriter stack = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stack));
            // If the crash logger is not a MonitorLogger, the cast throws and the catch below
            // takes over.
            MonitorLogger logger = (MonitorLogger) LogManager.getCrashLogger();
            if (logger != null) {
                File dir = logger.crashDir(CRASH_TYPE);
                if (dir.exists() || dir.mkdirs()) {
                    try (FileWriter out = new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".log"))) {
                        out.write(thread.getName() + "\n" + stack);
                    }
                }
            }
            TKLog.logCrash(0, throwable.getClass().getName(), throwable.getMessage(), stack.toString(), null);
        } catch (Throwable e) {
            Log.e("JavaCrashHandler", "saving crash failed", e);
        }
        // When no handler was installed before start, nothing more happens here.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
