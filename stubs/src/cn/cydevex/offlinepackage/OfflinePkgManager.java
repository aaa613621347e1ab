package cn.cydevex.offlinepackage;

import org.json.JSONObject;

/**
 * Stand-in for the offline classroom-package SDK (it downloads, unpacks and updates the web
 * packages the classrooms run offline, keyed by an SDK key). The SDK is not published; this
 * stand-in keeps the switches the app sets and downloads nothing, so every classroom page is
 * loaded online.
 */
public final class OfflinePkgManager {
    private static boolean productEnv;
    private static String sdkKey = "";
    private static boolean enabled;
    private static boolean optimizeEnabled;

    private OfflinePkgManager() {
    }

    public static void init(boolean isProductEnv, String key) {
        productEnv = isProductEnv;
        sdkKey = key;
    }

    /** A pushed "offline package updated" message: nothing is cached here, so nothing to refresh. */
    public static void handlePushMessage(JSONObject message) {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void setOptimizeEnabled(boolean value) {
        optimizeEnabled = value;
    }

    /** Drops every downloaded package; the stand-in holds none. */
    public static void clearAll() {
    }
}
