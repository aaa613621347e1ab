package cn.cydevex.util;

/** Debug and error lines to the log (see Logger). */
public final class LogUtil {

    private LogUtil() {
    }

    public static void log(String msg) {
        Logger.d(msg);
    }

    public static void error(String msg) {
        Logger.e(msg);
    }
}
