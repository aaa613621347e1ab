package lib.sdk.log;

/** Stand-in for the one-key sign-in SDK's log switch. */
public final class LogConfig {
    public static boolean debug;

    private LogConfig() {
    }
}
