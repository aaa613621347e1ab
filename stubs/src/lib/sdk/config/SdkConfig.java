package lib.sdk.config;

import android.content.Context;

/** Stand-in for the one-key sign-in SDK's settings: the app key and channel that init sets. */
public final class SdkConfig {
    private static SdkConfig instance;

    public String appKey;
    public String channel;

    private SdkConfig() {
    }

    public static synchronized SdkConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }
}
