// Stands in for the maker's auto-tracking analytics SDK (com.obvalia.autotracker, not in the
// project nor served): it takes the settings and records nothing.
package com.obvalia.autotracker;

import android.app.Application;

public final class AutoTrackerEngine {
    private static volatile boolean initialized;

    private AutoTrackerEngine() {
    }

    public static void init(Application application, int mode, String versionName, String channel, boolean debug) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
