package com.rendavel.freetalk.model;

/**
 * States of a call session. A state with a positive timeout (ms) ends the session with a timeout
 * error when the session stays in it that long; setStartTime marks when the session entered it.
 */
public enum SessionStatus {
    kClosed(0),
    kSendingCall(0),
    kWaitingCallAnswer(60 * 1000),
    kReceivedCall(60 * 1000),
    kConnecting(30 * 1000),
    kConnected(0),
    kReconnecting(30 * 1000);

    private final long timeout;
    private long startTime;

    SessionStatus(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setStartTime() {
        startTime = System.currentTimeMillis();
    }

    public boolean isTimeout() {
        return timeout > 0 && System.currentTimeMillis() - startTime >= timeout;
    }
}
