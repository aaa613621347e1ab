package foundation.messaging.push.config;

/**
 * Stands in for the push SDK's config switch (foundation.messaging push library, not available):
 * push is on unless the app turns it off.
 */
public final class PushConfig {
    private static volatile boolean enabled = true;

    private PushConfig() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
