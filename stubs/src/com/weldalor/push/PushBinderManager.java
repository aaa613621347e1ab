// Stands in for the vendor push SDK's PushBinderManager: holds the app's binder and hands it the
// token a push service reports.
package com.weldalor.push;

public final class PushBinderManager {
    private static final PushBinderManager INSTANCE = new PushBinderManager();

    private volatile IPushBinder binder;

    public static PushBinderManager getInstance() {
        return INSTANCE;
    }

    public void setPushBinder(IPushBinder binder) {
        this.binder = binder;
    }

    public IPushBinder getPushBinder() {
        return binder;
    }

    /** A push service reported [token]. */
    public void onPushToken(String token) {
        IPushBinder b = binder;
        if (b != null && token != null && !token.isEmpty()) {
            b.onPushTokenReceived(token);
        }
    }
}
