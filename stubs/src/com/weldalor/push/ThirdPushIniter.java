// Stands in for the vendor push SDK's ThirdPushIniter: the makers' push services can't run here, so
// starting one only records that it was asked for and no token ever arrives.
package com.weldalor.push;

import android.app.Application;

public final class ThirdPushIniter {
    private static volatile boolean started;

    private ThirdPushIniter() {
    }

    public static void init(Application app) {
        started = PushConfig.isThirdPushSupported();
    }

    public static void reset(Application app) {
        started = false;
    }

    public static boolean isStarted() {
        return started;
    }
}
