package com.obvalia.network.hostswitcher;

/** One API host of the dispatch lists, with whether it answered and whether it was asked for a dispatch. */
public class Host {
    private String host;
    private boolean available = true;
    private boolean dispatched;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isDispatched() {
        return dispatched;
    }

    public void setDispatched(boolean dispatched) {
        this.dispatched = dispatched;
    }
}
