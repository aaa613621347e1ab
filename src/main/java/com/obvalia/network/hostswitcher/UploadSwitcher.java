package com.obvalia.network.hostswitcher;

/**
 * Backup urls for uploads (the API hosts, as for other requests) and the upload strategy:
 * 30 seconds for the first try, the next backup after each failure.
 */
public class UploadSwitcher extends HostSwitcher {
    private static final UploadSwitcher INSTANCE = new UploadSwitcher();

    private volatile HostStrategy strategy = new HostStrategy(30, HostStrategy.MODE_NEXT);

    public static UploadSwitcher getInstance() {
        return INSTANCE;
    }

    public HostStrategy getStrategy() {
        return strategy;
    }

    public void setStrategy(HostStrategy strategy) {
        if (strategy != null) {
            this.strategy = strategy;
        }
    }
}
