package cn.cydevex.gray;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gray-release switches: features turned on for part of the users by the server's config. A
 * switch the config does not hold (none has arrived here) reads as the caller's default; a getter
 * asking for one gets false.
 */
public final class FunctionGray {

    private static final Map<String, Boolean> CONFIG = new ConcurrentHashMap<>();

    private FunctionGray() {
    }

    public static boolean isEnabled(String key, boolean defaultValue) {
        Boolean value = CONFIG.get(key);
        return value != null ? value : defaultValue;
    }

    public static boolean isOpen(String key, boolean defaultValue) {
        return isEnabled(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return isEnabled(key, defaultValue);
    }

    /** Answers the getter at once with the switch's value (false when the config lacks it). */
    public static void getGrayValue(String key, IGrayValueGetter getter) {
        getter.onSuccess(key, isEnabled(key, false));
    }

    public static void register(String key, IGrayValueGetter getter) {
        getGrayValue(key, getter);
    }
}
