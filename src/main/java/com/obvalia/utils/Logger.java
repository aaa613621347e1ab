package com.obvalia.utils;

/** The app's debug log under the name some modules use; the same switch and output as LogEx. */
public final class Logger {
    private Logger() {
    }

    public static void d(String msg) {
        LogEx.d(msg);
    }

    public static void debug(String msg) {
        LogEx.debug(msg);
    }

    public static void log(String msg) {
        LogEx.log(msg);
    }

    public static void info(String msg) {
        LogEx.info(msg);
    }

    public static void e(String msg) {
        LogEx.error(msg);
    }

    public static void error(String msg) {
        LogEx.error(msg);
    }
}
