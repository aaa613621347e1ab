// Stands in for the vendor push SDK's PushConfig (the phone makers' push services, which can't be had):
// which maker's push service this device has, and the names its token is stored and sent under.
package com.weldalor.push;

import android.os.Build;

import java.util.Locale;

public final class PushConfig {
    private PushConfig() {
    }

    private static String maker() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
    }

    public static boolean isHuawei() {
        String m = maker();
        return m.contains("huawei") || m.contains("honor");
    }

    public static boolean isOppo() {
        String m = maker();
        return m.contains("oppo") || m.contains("realme") || m.contains("oneplus");
    }

    public static boolean isVivo() {
        String m = maker();
        return m.contains("vivo") || m.contains("iqoo");
    }

    public static boolean isXiaomi() {
        String m = maker();
        return m.contains("xiaomi") || m.contains("redmi");
    }

    /** This device's maker has a push service. */
    public static boolean isThirdPushSupported() {
        return isHuawei() || isOppo() || isVivo() || isXiaomi();
    }

    public static boolean isEnabled() {
        return isThirdPushSupported();
    }

    private static String vendor() {
        return isHuawei() ? "huawei" : isOppo() ? "oppo" : isVivo() ? "vivo" : isXiaomi() ? "xiaomi" : "none";
    }

    /** The key the received token is kept under. */
    public static String getPushTokenKey() {
        return "push_token_" + vendor();
    }

    /** The request field the token is sent in. */
    public static String getPushTokenParam() {
        return vendor() + "token";
    }
}
