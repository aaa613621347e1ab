package com.obvalia.network.hostswitcher;

/**
 * How uploads use their backup urls: the first timeout in seconds (doubled on each retry) and the
 * mode (MODE_NEXT tries the next backup after a failure, MODE_ALL tries every backup in turn).
 */
public class HostStrategy {
    public static final int MODE_NEXT = 1;
    public static final int MODE_ALL = 2;

    private final int timeout;
    private final int mode;

    public HostStrategy(int timeout, int mode) {
        this.timeout = timeout;
        this.mode = mode;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getMode() {
        return mode;
    }
}
