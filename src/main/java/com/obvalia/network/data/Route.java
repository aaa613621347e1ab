package com.obvalia.network.data;

import android.net.Uri;

/**
 * A long-connection endpoint from the dispatch reply, given as a url such as
 * "tls://push.example:443?heartbeat=60": the scheme says whether TLS is used ("tls" or "ssl"),
 * the query's "heartbeat" is the heartbeat interval in seconds (60 when absent).
 */
public class Route {
    public static final long DEFAULT_HEARTBEAT_MS = 60_000L;

    public final String name;
    public final String host;
    public final int port;
    public final long heartbeatInterval;
    private final boolean tls;
    private volatile boolean available = true;

    public Route(String url) {
        Uri uri = Uri.parse(url);
        name = url;
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        tls = scheme.equals("tls") || scheme.equals("ssl") || scheme.equals("https") || scheme.equals("wss");
        host = uri.getHost() == null ? url : uri.getHost();
        port = uri.getPort() > 0 ? uri.getPort() : (tls ? 443 : 80);
        long heartbeat = DEFAULT_HEARTBEAT_MS;
        String hb = uri.isHierarchical() ? uri.getQueryParameter("heartbeat") : null;
        if (hb != null) {
            try {
                heartbeat = Long.parseLong(hb) * 1000L;
            } catch (NumberFormatException ignored) {
            }
        }
        heartbeatInterval = heartbeat;
    }

    public boolean isTls() {
        return tls;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    @Override
    public String toString() {
        return name;
    }
}
